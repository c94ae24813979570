/*
 * Shows a plural count of a match's mutual friends and a row of their profile faces, and hides the
 * whole frame when there are none. bind clears and rebuilds the face row on each call. addFace
 * places each new face by how many faces are already present, so the order of addFace calls
 * decides the on-screen order. A "compact" tag on the faces container switches the limit, size and
 * spacing to their compact resources.
 */
package com.zalretro.passenger.ui.view.matching

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.data.model.friends.MutualFriends
import com.zalretro.passenger.data.model.user.Friend
import com.zalretro.passenger.ui.view.imageview.UrlImageView
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.DrawableLoader
import kotlin.math.min

class MutualFriendsView(
    val frame: View
) {
    private val title          = frame.findViewById<TextView>(R.id.mutual_friends_title)!!
    private val faces          = frame.findViewById<ViewGroup>(R.id.mutual_friends_faces)!!
    private val compact        = (faces.tag as? String) == "compact"
    private val maxCount            by lazy(LazyThreadSafetyMode.NONE) { frame.context.resources.getInteger(if (compact) R.integer.matching_faces_max_compact else R.integer.matching_faces_max) }
    private val itemSize            by lazy(LazyThreadSafetyMode.NONE) { ViewUtils.getDimensionPixelSize(frame.context, if (compact) R.dimen.matching_faces_item_size_compact else R.dimen.matching_faces_item_size) }
    private val itemDistance        by lazy(LazyThreadSafetyMode.NONE) { ViewUtils.getDimensionPixelSize(frame.context, if (compact) R.dimen.matching_faces_distance_compact else R.dimen.matching_faces_distance) }
    /**
     * Each face takes the id at its child index, so one bind can add at most eleven faces.
     */
    private val itemIds             by lazy(LazyThreadSafetyMode.NONE) { intArrayOf(
        R.id.mutual_1,
        R.id.mutual_2,
        R.id.mutual_3,
        R.id.mutual_4,
        R.id.mutual_5,
        R.id.mutual_6,
        R.id.mutual_7,
        R.id.mutual_8,
        R.id.mutual_9,
        R.id.mutual_10,
        R.id.mutual_11
    )}

    fun bind(match: MatchInfo?) {
        val mutualFriends: MutualFriends? = match?.mutualFriends
        // A null match, null mutualFriends or null total all count as 0 and hide the frame.
        val count         = mutualFriends?.total ?: 0
        val visible       = count > 0

        ViewUtils.setVisible(frame, visible)

        if (visible) {
            // count is passed twice: once to pick the plural form and once as the format argument.
            title.text = SplytApplication.getInstance().resources.getQuantityString(R.plurals.booking_splyt_match_shared_mutual_friends, count, count)

            // Cleared on every visible bind so faces from a previous match are not kept; when the
            // frame is hidden, old faces stay but are not shown.
            faces.removeAllViews()

            val friends: List<Friend>? = mutualFriends?.friends
            // The title is still set when friends is null; only the face row is left empty.
            if (friends != null) {
                // An extra "more" face when not all friends fit
                if (count > maxCount) {
                    addFace().apply {
                        val padding = ViewUtils.getDimensionPixelSize(R.dimen.matching_faces_item_border)

                        setPadding(padding, padding, padding, padding)
                        setImageDrawable(DrawableLoader.loadDrawable(R.drawable.icon_match_mutual_more))
                    }
                }

                // Friend faces are added after the more face, so they sit to its left. For
                // example, with maxCount 5 and total 8, the more face takes index 0 and friends 0
                // to 4 take indexes 1 to 5.
                for (index in 0..min(count, maxCount) - 1) {
                    addFace().setDirectUrl(friends[index].profilePhotoURL)
                }
            }
        }
    }

    // Faces are stacked from the right edge, one item step further left per face
    private fun addFace(): UrlImageView {
        return UserPhotoImageView(faces.context).apply {
            val index = faces.childCount

            setBorderColor(android.R.color.white)
            setBorderWidth(R.dimen.matching_faces_item_border)
            id = itemIds[index]

            layoutParams = FrameLayout.LayoutParams(itemSize, itemSize, Gravity.END).apply {
                // For example with itemSize 40 and itemDistance 8, the face at index 2 gets
                // rightMargin 96.
                rightMargin = index * (itemSize + itemDistance)
            }

            faces.addView(this)
        }
    }
}

/*
 * Shows a fellow passenger's rating and mutual-friend count. Setting user or the force flag both
 * call refresh, which rebuilds both lines from the current values.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.common.model.User
import com.zalretro.common.util.setVisible
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.user.Passenger

/**
 * A fellow passenger's rating and the friends they share with the passenger.
 */
class PassengerStatsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val ratingView = AppCompatTextView(context).also { addView(it) }
    private val mutualView = AppCompatTextView(context).also { addView(it) }
    private var forceShowMutual = false

    init {
        orientation = VERTICAL
    }

    var user: User? = null
        set(value) {
            field = value
            refresh()
        }

    /** Shows the mutual friends even when there are none. */
    fun setForceShowMutual(force: Boolean) {
        forceShowMutual = force
        refresh()
    }

    private fun refresh() {
        // The rating is multiplied by five, so 0.8 is passed as 4.0; no user or no rating gives
        // empty text.
        ratingView.text = user?.rating?.let { context.getString(R.string.ride_rating, it * 5) }.orEmpty()
        // Only a Passenger carries mutual friends; any other user, or missing data, counts as
        // zero.
        val mutual = (user as? Passenger)?.mutualFriends?.total ?: 0
        mutualView.text = context.getString(R.string.ride_mutual_friends, mutual)
        // With zero mutual friends the line stays hidden unless forceShowMutual is set, in which
        // case it shows zero.
        mutualView.setVisible(mutual > 0 || forceShowMutual)
    }
}

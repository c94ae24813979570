/*
 * Shows a user's 48dp photo above the first name. setUser passes the user to the photo view, which
 * picks the picture, and sets the name text.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.common.model.User
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView

/**
 * A user's photo and first name.
 */
class UserNamePhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val photoView = UserPhotoImageView(context).also {
        // 48dp in pixels from the screen density, used for both width and height.
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(it, LayoutParams(size, size))
    }
    private val nameView = AppCompatTextView(context).also { addView(it) }

    init {
        orientation = VERTICAL
    }

    /**
     * Reads back whatever the name line shows, which is empty after a null user.
     */
    val name: CharSequence
        get() = nameView.text

    fun setUser(user: User?) {
        photoView.setUser(user)
        nameView.text = user?.firstName.orEmpty()
    }
}

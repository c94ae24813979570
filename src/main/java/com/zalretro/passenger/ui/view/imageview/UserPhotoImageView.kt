package com.zalretro.passenger.ui.view.imageview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.zalretro.common.model.User
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.user.Passenger

/**
 * A user's photo, or the placeholder avatar when there is none.
 */
open class UserPhotoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : UrlImageView(context, attrs) {

    fun setUser(user: User?) {
        val url = (user as? Passenger)?.profilePhotoUrl
        if (url == null) {
            setDirectUrl(null)
            setImageResource(R.drawable.profile_other_283)
        } else {
            setDirectUrl(url)
        }
    }

    /** A local picture, such as a just picked photo. */
    fun setBitmap(bitmap: Bitmap?) {
        setDirectUrl(null)
        setImageBitmap(bitmap)
    }
}

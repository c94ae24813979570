/*
 * Lays out a 48dp driver photo beside the driver's full name. The photo is always the bundled
 * placeholder icon, and setDriver changes only the name.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.user.Passenger

/**
 * The driver of a ride: a photo and the name.
 */
class DriverInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val photoView = ImageView(context).apply { setImageResource(R.drawable.icon_ride_user_photo) }
    private val nameView = TextView(context).apply { id = R.id.driver_info_name }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // 48dp converted to pixels with the screen density; at density 2 this is 96px.
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(photoView, LayoutParams(size, size))
        // The name's start margin is a quarter of the photo size, 12dp, in pixels from the same
        // density.
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = size / 4 })
    }

    fun setDriver(driver: Passenger?) {
        // Null names are dropped before joining, so a missing last name leaves no trailing space
        // and a null driver gives empty text.
        nameView.text = listOfNotNull(driver?.firstName, driver?.lastName).joinToString(" ")
    }
}

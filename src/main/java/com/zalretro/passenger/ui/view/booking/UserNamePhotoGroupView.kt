/*
 * Shows one column per passenger of a group, each a 40dp placeholder photo above the first name,
 * rebuilt from scratch on each call.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup

/**
 * The passengers of one group, each with a photo and the first name.
 */
class UserNamePhotoGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
    }

    /** Null clears the view. */
    fun setPassengerGroup(group: JourneyPassengerGroup?) {
        removeAllViews()
        // 40dp in pixels; at density 2 this is 80px.
        val size = (40 * resources.displayMetrics.density).toInt()
        // A null group or passenger list adds no columns, so the view stays empty after
        // removeAllViews.
        group?.passengers.orEmpty().forEach { journeyPassenger ->
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(ImageView(context).apply { setImageResource(R.drawable.icon_ride_user_photo) }, LayoutParams(size, size))
                // A passenger without a first name gets an empty label under its photo.
                addView(TextView(context).apply { text = journeyPassenger.passenger?.firstName.orEmpty() })
            })
        }
    }
}

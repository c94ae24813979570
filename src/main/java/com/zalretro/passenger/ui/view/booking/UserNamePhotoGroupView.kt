package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup

/**
 * One photo and name per passenger of a group.
 */
class UserNamePhotoGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun setPassengerGroup(group: JourneyPassengerGroup?) {
        removeAllViews()
        group?.passengers?.forEach { passenger ->
            addView(UserNamePhotoView(context).also { it.setUser(passenger.passenger) })
        }
    }
}

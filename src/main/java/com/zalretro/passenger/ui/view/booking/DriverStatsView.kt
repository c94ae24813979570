/*
 * Shows a user's rating as a single line of text.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.common.model.User
import com.zalretro.passenger.R

/**
 * The driver's rating.
 */
class DriverStatsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val ratingView = AppCompatTextView(context).also { addView(it) }

    fun setUser(user: User?) {
        // The rating is multiplied by five before formatting, so a stored 0.9 is passed as 4.5; a
        // null user or rating gives empty text.
        ratingView.text = user?.rating?.let { context.getString(R.string.ride_rating, it * 5) }.orEmpty()
    }
}

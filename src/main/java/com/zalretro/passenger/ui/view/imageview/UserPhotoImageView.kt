/*
 * Shows a Passenger's profile photo loaded from its URL, or a placeholder, and can draw a circular
 * border over the picture. Border colour and width are set separately, and each change redraws the
 * view. The border is drawn only when the width is above zero.
 */
package com.zalretro.passenger.ui.view.imageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.zalretro.common.model.User
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.data.model.user.Passenger

/**
 * A user's photo, or the placeholder avatar when there is none.
 */
open class UserPhotoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : UrlImageView(context, attrs) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setUser(user: User?) {
        val url = (user as? Passenger)?.profilePhotoUrl
        if (url == null) {
            // Clearing the URL first stops an earlier load from replacing the placeholder when it
            // finishes.
            setDirectUrl(null)
            setImageResource(R.drawable.profile_other_283)
        } else {
            setDirectUrl(url)
        }
    }

    /** A border of the colour resource around the photo. */
    fun setBorderColor(colorRes: Int) {
        borderPaint.color = ViewUtils.getColor(colorRes)
        invalidate()
    }

    /** The border's width, a dimension resource. */
    fun setBorderWidth(dimenRes: Int) {
        borderPaint.strokeWidth = ViewUtils.getDimen(dimenRes)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius subtracts the stroke width so the stroke, which is centred on the circle,
        // stays inside the view: in a 100×80 view with width 4, the radius is 38 and the outer
        // edge reaches 40.
        if (borderPaint.strokeWidth > 0) canvas.drawCircle(width / 2f, height / 2f, (Math.min(width, height) - borderPaint.strokeWidth) / 2, borderPaint)
    }

    /** A local picture, such as a just picked photo. */
    fun setBitmap(bitmap: Bitmap?) {
        // Clearing the URL first keeps a pending load from overwriting this bitmap.
        setDirectUrl(null)
        setImageBitmap(bitmap)
    }
}

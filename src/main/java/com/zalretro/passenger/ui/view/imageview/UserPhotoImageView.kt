package com.zalretro.passenger.ui.view.imageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.zalretro.common.model.User
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R

/**
 * A user's photo cropped to a circle, with an optional border; the stand-in face when there is none.
 */
open class UserPhotoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : UrlImageView(context, attrs, defStyleAttr) {

    private val clip = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** The user shown, if set through [setUser]. */
    var user: User? = null
        private set

    fun setUser(user: User?) {
        this.user = user
        setImageResource(R.drawable.profile_other_283)
    }

    fun setBorderColor(colorRes: Int) {
        borderPaint.color = ViewUtils.getColor(colorRes)
        invalidate()
    }

    fun setBorderWidth(dimenRes: Int) {
        borderPaint.strokeWidth = ViewUtils.getDimen(dimenRes)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = Math.min(width, height) / 2f
        clip.reset()
        clip.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
        if (borderPaint.strokeWidth > 0) canvas.drawCircle(width / 2f, height / 2f, radius - borderPaint.strokeWidth / 2, borderPaint)
    }
}

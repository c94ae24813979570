/*
 * Resolves drawables and the route colour against the application context, so no activity theme
 * applies.
 */
package com.zalretro.passenger.util

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.zalretro.passenger.R
import com.zalretro.passenger.SplytApplication

/**
 * Loads drawables with the application context.
 */
object DrawableLoader {

    /**
     * !! turns a null drawable into a NullPointerException here.
     */
    fun loadDrawable(resId: Int): Drawable = ContextCompat.getDrawable(SplytApplication.get(), resId)!!

    /** The colour of a ride-history route. */
    val polylineColor: Int
        get() = ContextCompat.getColor(SplytApplication.get(), R.color.styleColourPrimary)
}

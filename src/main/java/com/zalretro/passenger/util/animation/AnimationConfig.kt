/*
 * Holds one fixed animation length shared by the booking sheets.
 */
package com.zalretro.passenger.util.animation

object AnimationConfig {
    /** The length of the booking-sheet slides, in ms. */
    fun getAnimationDuration(): Long = 300L
}

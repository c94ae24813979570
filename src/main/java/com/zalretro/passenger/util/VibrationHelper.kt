/*
 * Vibrates the device once for the given milliseconds, using whichever API the running Android
 * version offers.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.zalretro.passenger.SplytApplication

object VibrationHelper {

    @Suppress("DEPRECATION")
    fun vibrate(millis: Long) {
        // A missing or non-Vibrator service does nothing.
        val vibrator = SplytApplication.get().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            // The deprecated call, reached only below Oreo.
            vibrator.vibrate(millis)
        }
    }
}

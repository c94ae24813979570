/*
 * Builds a new SimpleDateFormat per call in the default locale, as that class is not safe to share
 * between threads.
 */
package com.zalretro.passenger.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    /**
     * A card expiry as "MM/yy".
     */
    fun format(date: Date): String = SimpleDateFormat("MM/yy", Locale.getDefault()).format(date)
}

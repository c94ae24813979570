/*
 * Builds three display formats for dates and times in the device's current default locale.
 */
package com.zalretro.passenger.util.date

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * New formats on each call: SimpleDateFormat is not thread-safe.
 */
object DateFormats {
    fun scheduledDateFormat(): DateFormat = SimpleDateFormat("EEE, d MMM", Locale.getDefault())

    /**
     * 24-hour clock with minutes, e.g. 23:59.
     */
    fun scheduledTimeFormat(): DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Day name and time, e.g. Mon 23:59 in English.
     */
    fun inlineDateFormat(): DateFormat = SimpleDateFormat("EEE HH:mm", Locale.getDefault())
}

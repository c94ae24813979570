package com.zalretro.passenger.core.config

import android.content.pm.ApplicationInfo
import com.zalretro.passenger.SplytApplication

object DebugSettings {
    /** Whether the app is a debug build. */
    fun isDebugEnabled(): Boolean = SplytApplication.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

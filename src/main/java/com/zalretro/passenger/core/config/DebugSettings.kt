package com.zalretro.passenger.core.config

import android.content.pm.ApplicationInfo
import com.zalretro.passenger.SplytApplication

/**
 * Settings of debug builds.
 */
object DebugSettings {

    /** True in debuggable builds. */
    fun isDebugEnabled(): Boolean =
            SplytApplication.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

/*
 * Reads the version from the package manager and the build type from the application's flags on
 * every access, without caching.
 */
package com.zalretro.passenger.util

import android.content.pm.ApplicationInfo
import com.zalretro.passenger.SplytApplication

/**
 * The installed app's version, as the manifest declares it.
 */
object AppVersion {

    data class VersionInfo(val appVersion: String, val buildNumber: Int)

    val versionInfo: VersionInfo
        get() {
            val context = SplytApplication.get()
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // A null versionName becomes ""; versionCode is the deprecated int form. buildType
            // tests FLAG_DEBUGGABLE, set by the manifest's debuggable attribute.
            @Suppress("DEPRECATION")
            return VersionInfo(info.versionName.orEmpty(), info.versionCode)
        }

    /** "debug" for debuggable builds, else "release". */
    val buildType: String
        get() = if (SplytApplication.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug" else "release"
}

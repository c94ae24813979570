/*
 * Reports whether the active network is connected, answering false for a null activity, a missing
 * service or no active network.
 */
package com.zalretro.common.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

object ConnectivityHelper {

    @Suppress("DEPRECATION")
    fun isConnected(activity: Activity?): Boolean {
        // The as? cast yields null for a null activity or an unexpected service, and that null
        // leads to false.
        val manager = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Requests hide their own progress indicator, so there is nothing left to hide here.
     */
    fun hideLoader(activity: Activity?) {
    }
}

package com.zalretro.passenger.util

import android.app.Activity
import com.facebook.FacebookLogin

object FacebookHelper {

    /**
     * Signs in with Facebook and hands the access token, or null when there is none.
     */
    fun logIn(activity: Activity, callback: (accessToken: String?) -> Unit) {
        FacebookLogin.logIn(activity, callback)
    }
}

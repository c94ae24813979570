/*
 * Wraps FacebookLogin: logIn passes the token straight to the callback, and linkAccount chains a
 * sign-in into a LinkFacebookRequest.
 */
package com.zalretro.passenger.util

import android.app.Activity
import com.facebook.FacebookLogin
import com.zalretro.passenger.controller.network.social.LinkFacebookRequest

object FacebookHelper {

    /**
     * Signs in with Facebook and hands the access token, or null when there is none.
     */
    fun logIn(activity: Activity, callback: (accessToken: String?) -> Unit) {
        FacebookLogin.logIn(activity, callback)
    }

    /**
     * Signs in with Facebook and links that account to the signed-in passenger.
     */
    fun linkAccount(activity: Activity, listener: LinkFacebookRequest.Listener) {
        // Without a token no request is sent and the listener hears nothing.
        logIn(activity) { accessToken ->
            accessToken?.let { LinkFacebookRequest(activity, LinkFacebookRequest.Parameters(it), listener).send() }
        }
    }
}

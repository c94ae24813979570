// Stand-in for the Facebook sign-in SDK: signs in a stand-in account and hands its access token, with no network.
package com.facebook

import android.app.Activity
import android.os.Handler
import android.os.Looper

object FacebookLogin {

    /** The access token of the account that signs in. */
    var accountToken: String = "facebook-stand-in-token"

    /**
     * Signs in and answers on the main thread with the account's access token.
     */
    fun logIn(activity: Activity, callback: (accessToken: String?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(if (activity.isFinishing) null else accountToken) }
    }
}

/*
 * Hosts the old registration fragment and sends its sign-up request. On success, the returned
 * token and passenger replace the stored ones, each only if present. The app then restarts from
 * the splash screen in a new task. The fragment reaches back through submitRegistration and
 * savedProfile, and registers its listener through RegistrationHost.
 */
package com.zalretro.passenger.ui.activity.old

import android.content.Intent
import android.os.Bundle
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.data.model.profile.SavedProfile
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.old.RegistrationUserFragment

/**
 * The earlier registration form, with a promo code; a successful sign-up restarts the app.
 */
class OldRegistrationActivity : FragmentHost(), RegistrationHost {

    /**
     * Holds the last listener the form registered. Passing null clears it.
     */
    private var registrationListener: RegistrationListener? = null

    override val hasToolbar: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) showFragment(RegistrationUserFragment())
    }

    override fun setRegistrationListener(listener: RegistrationListener?) {
        registrationListener = listener
    }

    /**
     * The profile passed in the intent, or null when the arguments hold none.
     */
    fun savedProfile(): SavedProfile? = readArguments() as? SavedProfile

    fun submitRegistration(parameters: SignupRequest.Parameters) {
        SignupRequest(this, parameters, object : SignupRequest.Listener {
            override fun onSuccess(data: SignupRequest.ResponseData?) {
                data?.token?.let { PassengerStore.token = it }
                data?.passenger?.let { PassengerStore.passenger = it }
                // CLEAR_TOP removes any screens above an existing splash instance, and finish then
                // closes this one as well.
                startActivity(Intent(this@OldRegistrationActivity, SplashActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
                finish()
            }
        }).send()
    }

    interface RegistrationListener {
        fun refreshPromoCode() {}
    }
}

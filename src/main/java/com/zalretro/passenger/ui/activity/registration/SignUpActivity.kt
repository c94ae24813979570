/*
 * The entry screen for a passenger who is not signed in. openPhoneSignUp and openFacebookSignUp
 * both end by starting RegistrationActivity over this screen, which is not finished and so stays
 * in the task.
 */
package com.zalretro.passenger.ui.activity.registration

import android.content.Intent
import android.os.Bundle
import com.zalretro.passenger.controller.network.signup.FacebookSignupRequest
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.registration.SignUpChoiceFragment
import com.zalretro.passenger.util.FacebookHelper

/**
 * The first screen of a passenger who is not signed in: sign up, or go to log in.
 */
class SignUpActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh start adds the choice fragment; after recreation the restored one remains.
        if (savedInstanceState == null) showFragment(SignUpChoiceFragment())
    }

    fun openPhoneSignUp() {
        startActivity(Intent(this, RegistrationActivity::class.java))
    }

    /**
     * Creates the passenger from the Facebook account; registration then asks only for the phone.
     */
    fun openFacebookSignUp() {
        // Without a token no sign-up request is sent.
        FacebookHelper.logIn(this) { accessToken ->
            accessToken?.let {
                FacebookSignupRequest(this, FacebookSignupRequest.Parameters(it), object : SignupRequest.Listener {
                    override fun onSuccess(data: SignupRequest.ResponseData?) {
                        // The token and passenger are stored before registration starts, so
                        // RegistrationActivity opens with them already in PassengerStore. A null
                        // field in the reply keeps the stored value.
                        data?.token?.let { token -> PassengerStore.token = token }
                        data?.passenger?.let { passenger -> PassengerStore.passenger = passenger }
                        openPhoneSignUp()
                    }
                }).send()
            }
        }
    }
}

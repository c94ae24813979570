package com.zalretro.passenger.ui.activity.registration

import android.content.Intent
import android.os.Bundle
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.registration.SignUpChoiceFragment

/**
 * The first screen of a passenger who is not signed in: sign up, or go to log in.
 */
class SignUpActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) showFragment(SignUpChoiceFragment())
    }

    fun openPhoneSignUp() {
        startActivity(Intent(this, RegistrationActivity::class.java))
    }

    fun openFacebookSignUp() {
    }
}

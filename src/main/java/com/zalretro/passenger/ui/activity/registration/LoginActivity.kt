/*
 * Signs in a passenger by email and password or by a Facebook access token. Both paths send the
 * same LoginRequest with one shared listener, which stores the session and passenger, opens
 * booking and closes this screen. The login fragment is added only on a fresh start, because a
 * recreated activity gets its fragments back.
 */
package com.zalretro.passenger.ui.activity.registration

import android.os.Bundle
import com.zalretro.passenger.controller.network.user.LoginRequest
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.auth.LoginFragment
import com.zalretro.passenger.util.FacebookHelper

/**
 * Signs a passenger in, then opens booking.
 */
class LoginActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val showBackButtonIfTopLevelScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) showFragment(LoginFragment())
    }

    /**
     * The reply goes to loginListener, the same listener the Facebook path uses.
     */
    fun login(email: String, password: String) {
        LoginRequest(this, LoginRequest.Parameters(email = email, password = password), loginListener).send()
    }

    fun loginWithFacebook() {
        // With a null token no request is sent and the screen stays as it is.
        FacebookHelper.logIn(this) { accessToken ->
            accessToken?.let { LoginRequest(this, LoginRequest.Parameters(accessToken = it), loginListener).send() }
        }
    }

    private val loginListener = object : LoginRequest.Listener {
        override fun onSuccess(data: LoginRequest.ResponseData) {
            // The token is always replaced, while a reply without a passenger keeps the stored
            // one. finish() follows the start of booking, so back does not return here.
            PassengerStore.token = data.token
            data.passenger?.let { PassengerStore.passenger = it }
            BookingActivity.start(this@LoginActivity)
            finish()
        }
    }
}

/*
 * Hosts the forgot-password fragment with the intent's arguments. When the fragment reports the
 * reset as requested, it shows the confirmation message and closes with RESULT_OK.
 */
package com.zalretro.passenger.ui.activity.registration

import android.os.Bundle
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.auth.ForgotPasswordFragment
import com.zalretro.passenger.util.Messenger

/**
 * Asks for a password reset for the email it was started with.
 */
class ForgotPasswordActivity : FragmentHost() {

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val showBackButtonIfTopLevelScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation the restored fragment stays.
            showFragment(ForgotPasswordFragment().apply { setData(readArguments()) })
        }
    }

    /**
     * The reset was sent: confirm it and close.
     */
    fun onPasswordResetRequested() {
        Messenger.show(R.string.forgot_pass_sent)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * The email handed to the fragment. It is null when none was given.
     */
    class ForgotPasswordData(var email: String? = null)
}

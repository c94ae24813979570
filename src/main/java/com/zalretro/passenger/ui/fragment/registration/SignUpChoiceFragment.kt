/*
 * Shows the sign-up choice screen: two buttons ask the host activity to start Facebook or phone
 * sign-up, and a link inside a label opens the login screen. The button actions are safe-casts to
 * SignUpActivity, so a tap does nothing under any other host.
 */
package com.zalretro.passenger.ui.fragment.registration

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.registration.LoginActivity
import com.zalretro.passenger.ui.activity.registration.SignUpActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.TextLinkUtils

class SignUpChoiceFragment : BaseFragment() {
    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        findView<TextView>(R.id.sign_up_with_facebook)?.setOnClickListener {
            openFacebookSignUp()
        }

        findView<TextView>(R.id.sign_up_with_phone)?.setOnClickListener {
            openPhoneSignUp()
        }

        setupLoginLink()
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_sign_up

    override fun getTitle(): String
        = getString(R.string.sign_up_title)

    private fun openFacebookSignUp() {
        (activity as? SignUpActivity)?.openFacebookSignUp()
    }

    private fun openPhoneSignUp() {
        (activity as? SignUpActivity)?.openPhoneSignUp()
    }

    private fun setupLoginLink() {
        // The !! makes view setup throw if the layout has no such label. Only the linked part of
        // the text opens LoginActivity, as a new activity started on top of this one.
        val loginTextView = findView<TextView>(R.id.already_have_account_label)!!
        TextLinkUtils.setTextClickListener(loginTextView, View.OnClickListener { openLoginScreen() })
    }

    private fun openLoginScreen() {
        startActivity(Intent(activity, LoginActivity::class.java))
    }
}

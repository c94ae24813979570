/*
 * Shows an email form prefilled from the fragment arguments, validates it and, on submit, sends a
 * password reset request for that email. The submit listener checks the FormValidator built in
 * onViewCreated and passes the text to ForgotPasswordSender. On success, the request listener
 * tells a ForgotPasswordActivity host that the reset was requested; any other host gets no call.
 * onCreate must fill data before onViewCreated reads data.email.
 */
package com.zalretro.passenger.ui.fragment.auth

import android.os.Bundle
import android.view.View
import com.zalretro.common.form.validator.composite.FormValidator
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.sender.user.ForgotPasswordSender
import com.zalretro.passenger.controller.network.user.ForgotPasswordRequest
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity.ForgotPasswordData
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.SplytButton
import com.zalretro.passenger.util.Logger

class ForgotPasswordFragment : BaseFragment() {

    private lateinit var data: ForgotPasswordData
    private lateinit var formValidator: FormValidator
    private lateinit var textEmail: ValidationEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        // Class.newInstance builds a fresh ForgotPasswordData through its no-argument constructor
        // and throws if there is none; this is the fallback when the arguments hold no data.
        val defaultValue = ForgotPasswordData::class.java.newInstance()

        data = ArgumentReader.read(arguments) ?: defaultValue ?: run {
            Logger.error("Data was null")
            onDataMissing()
            ForgotPasswordData::class.java.newInstance()
        }

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        textEmail = rootView.findViewById<ValidationEditText>(R.id.text_email)!!
        // as? yields null if the view is not a SplytButton; then the validator is given null and
        // no click listener is set, so tapping submits nothing.
        val submitButton = rootView.findViewById<View>(R.id.button_action) as? SplytButton
        val emailView = rootView.findViewById<View>(R.id.view_email)!!

        textEmail.setText(data.email)
        textEmail.setBackgroundActiveView(emailView)
        formValidator = FormValidator(activity, submitButton)
        formValidator.addField(textEmail)
        submitButton?.setOnClickListener(submitClickListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_forgot_password
    }

    override fun getTitle(): String {
        return getString(R.string.forgot_pass_title).orEmpty()
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    /* Private Methods */

    private fun closeActivity() {
        (activity as? ForgotPasswordActivity)?.onPasswordResetRequested()
    }

    /**
     * Action triggers when user clicks on the submit button
     */
    private val submitClickListener = View.OnClickListener {
        // Nothing is sent while the field is invalid. requestListener is declared below, but
        // property initializers run when the fragment is constructed, so it is set before any
        // click.
        if (formValidator.isValid) {
            // send the forgot password request
            val email = textEmail.text.toString()
            ForgotPasswordSender(activity, requestListener).send(email)
        }
    }

    private val requestListener = object : ForgotPasswordRequest.Listener {
        override fun onSuccess(data: ForgotPasswordRequest.ResponseData) {
            closeActivity()
        }
    }
}

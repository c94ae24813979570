/*
 * Collects an email and password, validates both and passes them to a LoginActivity host; it also
 * routes Facebook sign-in to that host and opens the password reset screen. onViewCreated binds
 * the views, attaches the validators and click listeners, and builds FieldsFormValidator over the
 * two fields; every listener relies on that setup having run. When the host is not a
 * LoginActivity, the sign-in and Facebook taps do nothing.
 */
package com.zalretro.passenger.ui.fragment.auth

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.form.validator.EmailValidator
import com.zalretro.common.form.validator.TextValidator
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity.ForgotPasswordData
import com.zalretro.passenger.ui.activity.registration.LoginActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.FieldsFormValidator
import com.zalretro.passenger.ui.view.PasswordEyeToggle
import com.zalretro.common.util.ViewUtils

class LoginFragment : BaseFragment() {


    private lateinit var textEmail: ValidationEditText
    private lateinit var textPassword: ValidationEditText
    private lateinit var buttonSignin: Button
    private lateinit var buttonSigninFacebook: View
    private lateinit var buttonForgotPassword: TextView
    private lateinit var passwordEye: PasswordEyeToggle

    private lateinit var formValidator: FieldsFormValidator

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // Each !! throws during view creation if fragment_login lacks that id, so these ids must
        // match the layout.
        textEmail = rootView.findViewById<ValidationEditText>(R.id.email_edit_text)!!
        textPassword = rootView.findViewById<ValidationEditText>(R.id.password_edit_text)!!
        buttonSignin = rootView.findViewById<Button>(R.id.confirm_button)!!
        buttonSigninFacebook = rootView.findViewById<View>(R.id.log_in_with_facebook)!!
        buttonForgotPassword = findView<TextView>(R.id.view_forgot_pass)!!

        // Add validation to the edit texts
        textEmail.setTextValidator(EmailValidator())
        textPassword.setTextValidator(TextValidator())
        // The password is the last field, so the keyboard shows a done action instead of moving on
        // to a next field.
        textPassword.imeOptions = EditorInfo.IME_ACTION_DONE

        // Configure the form validator
        val editTexts = listOf(textEmail, textPassword)
        // The validator gets the sign-in button and both fields, with the email field first in the
        // list.
        formValidator = FieldsFormValidator(activity, buttonSignin, editTexts)

        buttonSignin.setOnClickListener(signinListener)
        buttonSigninFacebook.setOnClickListener(facebookListener)
        passwordEye = PasswordEyeToggle(textPassword, rootView.findViewById<ImageView>(R.id.password_eye)!!)
        passwordEye.setup()

        ViewUtils.setClickListener(buttonForgotPassword, forgotPasswordListener)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun getTitle(): String {
        return getString(R.string.login_toolbar_title)
    }

    private val forgotPasswordListener = View.OnClickListener { openForgotPassword() }


    private val signinListener = View.OnClickListener {
        submitLogin()
    }

    private val facebookListener = View.OnClickListener {
        (activity as? LoginActivity)?.loginWithFacebook()
    }

    /**
     * Function that fetches the email and password values and passes them to the login activity.
     */
    private fun submitLogin() {
        // validate() decides whether the values are read at all; when it fails, nothing reaches
        // the activity.
        if (formValidator.validate()) {
            // if field validation passes, log in
            val email = textEmail.text.toString()
            // Both values are passed as typed, with no trimming.
            val password = textPassword.text.toString()

            (activity as? LoginActivity)?.login(email, password)
        }
    }

    private fun openForgotPassword() {
        val data = ForgotPasswordData()
        // The current email text is carried over so the reset screen starts prefilled with it; the
        // text may be empty.
        data.email = textEmail.text.toString()
        activity?.let {
            // This starts on the host activity, so the result with code 494 goes to the activity's
            // onActivityResult, not to this fragment's; when the fragment is detached, activity is
            // null and nothing opens.
            it.startActivityForResult(createIntent(it, ForgotPasswordActivity::class.java, data), REQUEST_CODE_FORGOT_PASS)
        }
    }

    companion object {

        private const val REQUEST_CODE_FORGOT_PASS = 494
    }
}

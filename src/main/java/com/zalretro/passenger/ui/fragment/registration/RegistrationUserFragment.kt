/*
 * Runs the registration step that collects email, password and a phone number with its country,
 * and sends the result to the hosting RegistrationActivity. It works in one of two modes. For a
 * new signup it builds SignupRequest parameters. For a passenger already in registration it
 * prefills and locks email and password, and only edits the phone. onViewCreated sets up the
 * views, validators, country, prefill and terms links. The ButtonStateHandler's next click then
 * calls submit. The selected country survives recreation through saved state and is replaced by
 * picker results. The host listener is registered only between onResume and onPause.
 */
package com.zalretro.passenger.ui.fragment.registration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.zalretro.common.form.validator.EmailValidator
import com.zalretro.common.form.validator.TextValidator
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.SplytTextView
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.R
import com.zalretro.passenger.config.locale.Defaults
import com.zalretro.passenger.data.model.Country
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.data.model.profile.SavedProfile
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationHost
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.info.LegalFragment
import com.zalretro.passenger.ui.fragment.info.LegalPage
import com.zalretro.common.form.validator.composite.FormValidator
import com.zalretro.passenger.ui.view.PasswordEyeToggle
import com.zalretro.passenger.ui.view.registration.CountryPickerView
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.button.ButtonStateCallbacks
import com.zalretro.passenger.util.shared.button.ButtonStateHandler

class RegistrationUserFragment : BaseFragment(), RegistrationActivity.RegistrationListener {

    /**
     * isValid controls back navigation: when it is true and the host is a RegistrationActivity,
     * back returns to the previous step; otherwise the app restarts at the splash screen.
     */
    class Arguments {
        var isValid = false
    }

    private lateinit var scrollView: ScrollView
    private lateinit var textEmail: ValidationEditText
    private lateinit var textPassword: ValidationEditText
    private lateinit var textPhoneNumber: ValidationEditText
    private lateinit var prefixPhoneNumber: SplytTextView
    private lateinit var countryPickerView: CountryPickerView
    private lateinit var buttonNext: Button
    private lateinit var passwordEye: PasswordEyeToggle
    private lateinit var formValidator: FormValidator
    /**
     * The country selection stays null until setCountry runs. Its dial code becomes the phone
     * number's country code, and it is written to the saved state under countryConfigKey.
     */
    private var selectedCountry: Country? = null
    private var screenArguments: Arguments? = null
    /**
     * This request code is matched in onActivityResult to recognise results coming back from
     * CountryPickerActivity.
     */
    private val countryRequestCode: Int = 5

    /**
     * The callbacks object reads scrollView, buttonNext and activity only when its methods are
     * called, so building it during construction does not touch the lateinit views.
     */
    init {
        buttonStateHandler = ButtonStateHandler(buttonStateCallbacks)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to a fresh instance when the fragment was started without arguments
        val fallback: Arguments? = Arguments::class.java.newInstance()
        var data: Arguments? = ArgumentReader.read<Arguments>(arguments) ?: fallback
        if (data == null) {
            Logger.error("Data was null")
            onDataMissing()
            data = Arguments::class.java.newInstance()
        }
        screenArguments = data
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        registerListener(this)
        // If the phone field still has focus when the screen returns, the soft keyboard is hidden
        // so it does not pop up over the form.
        if (textPhoneNumber.hasFocus()){
            ViewUtils.hideKeyboard(textPhoneNumber)
        }
        AnalyticsTracker.trackScreen(R.string.anl_screen_register_user)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)
        if (savedInstanceState != null){
            // A restored country takes precedence over Defaults.country() when setCountry runs in
            // onViewCreated. A saved null restores as null.
            selectedCountry = savedInstanceState.getParcelable(countryConfigKey)
        }
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        scrollView = rootView.findViewById<ScrollView>(R.id.scroll_view)!!
        textEmail = rootView.findViewById<ValidationEditText>(R.id.email_edit_text)!!
        textPassword = rootView.findViewById<ValidationEditText>(R.id.password_edit_text)!!
        textPhoneNumber = rootView.findViewById<ValidationEditText>(R.id.phone_number)!!
        buttonNext = findView(R.id.registration_button_next)!!
        prefixPhoneNumber = rootView.findViewById<SplytTextView>(R.id.prefix_phone_phone)!!
        countryPickerView = rootView.findViewById<CountryPickerView>(R.id.country_picker)!!
        textEmail.setTextValidator(EmailValidator())
        textPassword.setTextValidator(TextValidator())
        countryPickerView.setOnClickListener { openCountryPicker() }
        textPassword.setOnEditorActionListener(editorActionListener)
        val passwordIcon: ImageView = rootView.findViewById<ImageView>(R.id.password_eye)!!
        passwordEye = PasswordEyeToggle(textPassword, passwordIcon)
        passwordEye.setup()
        formValidator = FormValidator(activity, buttonNext)
        // In signup mode email and password are validated. During registration those fields are
        // prefilled and disabled, so only the phone number gates the button.
        if (!isDuringRegistration) {
            formValidator.setFields(textEmail, textPassword)
        }
        formValidator.setFields(textPhoneNumber)
        // The default or restored country is applied first. prefillForm may then replace it with
        // the passenger's stored phone country.
        setCountry(selectedCountry ?: Defaults.country())
        prefillForm()
        applyTermsLinks()
    }

    override fun onPause() {
        super.onPause()
        registerListener(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(countryConfigKey, selectedCountry)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed(fromButton: Boolean): Boolean {
        // Both paths consume the back press and return true. The fallback clears the task stack
        // and relaunches SplashActivity, then finishes this activity.
        if (screenArguments?.isValid == true) {
            val regActivity: RegistrationActivity? = activity as? RegistrationActivity
            if (regActivity != null) {
                regActivity.showPreviousStep()
                return true
            }
        }
        val intent: Intent = Intent(activity, SplashActivity::class.java)
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        activity.finish()
        return true
    }

    //Functions
    override fun getLayoutId(): Int {
        return R.layout.fragment_registration_user
    }

    override fun getTitle(): String
        = getString(R.string.registration_user_title) ?: ""

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun getEmail(): String {
        return textEmail.text.toString()
    }

    //Private Named Functions
    private fun openCountryPicker() {
        CountryPickerActivity.open(this, countryRequestCode, selectedCountry)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, results without data and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == countryRequestCode) {
                handleCountryResult(data)
            }
        }
    }

    private fun handleCountryResult(data: Intent) {
        val result: CountryPickerActivity.CountryPickerResult? = ArgumentReader.read(data)
        // A null result leaves the current country unchanged.
        if (result != null){
            setCountry(result.country)
        }
    }

    /**
     * Turns the styled parts of the terms text into links. The text must be a SpannedString with
     * at least two StyleSpans. For example, in "Accept the Terms and Privacy Policy" with both
     * names bold, styleSpans[0] opens the terms page and styleSpans[1] opens the privacy policy.
     */
    private fun applyTermsLinks() {
        val termsTextView: TextView = findTextView(R.id.registration_terms)!!
        val spannedString = termsTextView.text as SpannedString
        val styleSpans = spannedString.getSpans(0, spannedString.length, StyleSpan::class.java)
        // Spans can only be added to a mutable copy. Start and end offsets are still read from the
        // original, and they match because the copy has the same text.
        val spannableString = SpannableString.valueOf(spannedString)
        var start = spannedString.getSpanStart(styleSpans[0])
        var end = spannedString.getSpanEnd(styleSpans[0])
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                LegalFragment.openPage(LegalPage.TERMS_REGISTER, fragmentHost)
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ViewUtils.getColor(R.color.styleColourPrimary)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        start = spannedString.getSpanStart(styleSpans[1])
        end = spannedString.getSpanEnd(styleSpans[1])
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                LegalFragment.openPage(LegalPage.PRIVACY_POLICY, fragmentHost)
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ViewUtils.getColor(R.color.styleColourPrimary)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        termsTextView.text = spannableString
        // Without LinkMovementMethod the ClickableSpans would be drawn but would never receive
        // taps.
        termsTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun prefillForm() {
        val savedProfile: SavedProfile? = (activity as? RegistrationActivity)?.savedProfile
        // A saved profile wins over the passenger store and fills only the email. The passenger
        // branch runs only when there is no saved profile.
        if (savedProfile != null) {
            textEmail.setText(savedProfile.email)
        } else if (isDuringRegistration) {
            currentPassenger?.let { passenger ->
                textEmail.setText(passenger.email)
                // The password itself is not shown. A placeholder string fills the field so it is
                // not empty, and the field and eye toggle are locked.
                textPassword.setText(R.string.holder_password)
                textPhoneNumber.setText(passenger.primaryPhone.number)
                setCountry(passenger.primaryPhone.countryCodeObject)
                textEmail.isEnabled = false
                textPassword.isEnabled = false
                passwordEye.lock()
            }
        }
    }

    private fun registerListener(listener: RegistrationActivity.RegistrationListener?) {
        val activity = activity
        // Registration happens only when the host implements RegistrationHost. Passing null from
        // onPause detaches this fragment.
        if (activity is RegistrationHost) {
            activity.setRegistrationListener(listener)
        }
    }

    private val isDuringRegistration: Boolean
        get() {
            // This is false when there is no stored passenger or the passenger has no status.
            currentPassenger?.status?.let { return it.isDuringRegistration }
            return false
        }
    private val currentPassenger: Passenger?
        get() = PassengerStore.passenger

    private fun buildSignupParameters(): SignupRequest.Parameters {
        val number = PhoneNumber()
        // With no country selected the country code is null. Only the dial value is sent, not the
        // whole Country.
        number.countryCode = selectedCountry?.dial
        number.number = textPhoneNumber.text.toString();

        val parameters = SignupRequest.Parameters()
        parameters.email = textEmail.text.toString()
        parameters.password = textPassword.text.toString()
        parameters.phone = number
        return parameters
    }

    private fun setCountry(country: Country?) {
        selectedCountry = country
        // A null country clears selectedCountry but leaves the picker and the prefix text showing
        // the previous value.
        country?.let {
            countryPickerView.setCountry(it)
            prefixPhoneNumber.text = it.formattedDial
        }
    }

    private val buttonStateCallbacks: ButtonStateCallbacks
        get() {
            return object : ButtonStateCallbacks {
                override fun getContext(handler: ButtonStateHandler): Context {
                    return getHostActivity(handler)
                }

                override fun onNextClicked(handler: ButtonStateHandler) {
                    submit()
                }

                override fun getButtonText(handler: ButtonStateHandler, state: ButtonStateHandler.ButtonState): String {
                    return when (state) {
                        // Only the ACTION state is relabelled to "next". Every other state keeps
                        // the handler's default text.
                        ButtonStateHandler.ButtonState.ACTION -> getString(R.string.generic_next)
                        else -> super.getButtonText(handler, state)
                    }
                }

                override fun getScrollView(handler: ButtonStateHandler): ScrollView? {
                    return scrollView
                }

                override fun getTextView(handler: ButtonStateHandler): TextView {
                    return buttonNext
                }

                fun getHostActivity(handler: ButtonStateHandler): Activity {
                    return activity
                }
            }
        }

    private fun submit() {
        // An invalid form makes the click do nothing. If the host is not a RegistrationActivity,
        // the safe calls below also make submission do nothing.
        if (formValidator.isValid) {
            val activity = activity as? RegistrationActivity
            if (isDuringRegistration) {
                // Check if the phone number is unchanged
                val originalPhone = currentPassenger?.primaryPhone
                val phone = PhoneNumber(selectedCountry, textPhoneNumber.text.toString())
                // The comparison uses full numbers. For example, the same country with the same
                // digits counts as unchanged and just completes the edit. Changing either the
                // country or the digits submits a change. With no original phone the right side is
                // null, so any number counts as changed.
                if (phone.fullNumber == originalPhone?.fullNumber) {
                    // Nothing to update
                    activity?.completePhoneEdit()
                } else {
                    AnalyticsTracker.trackScreen(R.string.anl_screen_edit_mobile_number)
                    // The new number takes the original phone's id before it is handed to
                    // submitPhoneChange.
                    originalPhone?.let { phone.id = it.id }
                    activity?.submitPhoneChange(phone)
                }
            } else {
                val parameters = buildSignupParameters()
                activity?.submitSignup(parameters)
            }
        }
    }

    // Opens the country picker on "next" while no country is selected
    private val editorActionListener: TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // In every other case it returns false, so the IME action goes on to its normal
            // handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT && view == textPassword && selectedCountry == null) {
                openCountryPicker()
                return true
            }
            return false
        }
    }
    /**
     * This bundle key is shared by onSaveInstanceState and onRestoreState, so both must keep using
     * the same value.
     */
    private val countryConfigKey: String = "countryConfigObj"
}

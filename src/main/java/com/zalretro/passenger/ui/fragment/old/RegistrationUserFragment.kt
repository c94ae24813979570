/*
 * Runs the user-details step of a registration flow. It binds the email, password, dial-prefix and
 * phone fields to a FormValidator that gates the next button, then sends a
 * SignupRequest.Parameters to the hosting OldRegistrationActivity. The chosen Country and the
 * promo code are the fragment's own state: restoreState reads them, onSaveInstanceState writes
 * them, and onActivityResult updates them from the country picker and promo-code screens. The
 * fragment is the host's registration listener only between onResume and onPause. The next action
 * reaches submitForm through the ButtonStateHandler built at construction.
 */
package com.zalretro.passenger.ui.fragment.old

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ViewFlipper

import com.zalretro.common.form.validator.EmailValidator
import com.zalretro.common.input.validation.PasswordRules
import com.zalretro.common.form.validator.composite.FormValidator
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.R
import com.zalretro.passenger.config.locale.Defaults
import com.zalretro.passenger.data.model.Country
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity
import com.zalretro.passenger.ui.activity.modal.EnterPromoCodeActivity
import com.zalretro.passenger.ui.activity.old.OldRegistrationActivity
import com.zalretro.passenger.ui.activity.old.RegistrationHost
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.info.LegalFragment
import com.zalretro.passenger.ui.fragment.info.LegalPage
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.button.ButtonStateCallbacks
import com.zalretro.passenger.util.shared.button.ButtonStateHandler

/**
 * Acts as the host's RegistrationListener, but registration only happens when the hosting activity
 * implements RegistrationHost.
 */
class RegistrationUserFragment : BaseFragment(), OldRegistrationActivity.RegistrationListener {
    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; changing one side alone loses
     * the value across recreation.
     */
    private interface SavedStateKeys {
        companion object {
            const val PROMO_CODE = "promoCodeString"
            const val COUNTRY_CONFIG = "countryConfigObj"
        }
    }

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult, so they must
     * stay distinct.
     */
    private interface RequestResultCodes {
        companion object {
            const val EDIT_COUNTRY = 5
            const val EDIT_PROMO = 6
        }
    }

    /**
     * Stays null until the promo screen returns a code. It is sent unchanged in the signup
     * parameters, and a null or empty value makes refreshPromoCode show the button instead of the
     * code.
     */
    private var promoCode: String? = null
    /**
     * bindViews fills this with Defaults.defaultCountry() when nothing was restored. It can still
     * become null if a picker result carries no country, and then the phone is sent without a
     * country code.
     */
    private var countryConfig: Country? = null

    private lateinit var formValidator: FormValidator
    private lateinit var scrollView: ScrollView

    private lateinit var textEmail: ValidationEditText
    private lateinit var textPassword: ValidationEditText
    private lateinit var textPrefix: ValidationEditText
    private lateinit var textPhoneNumber: ValidationEditText
    private lateinit var buttonNext: Button
    private lateinit var viewPrefix: View
    private lateinit var buttonPromoCode: Button
    private lateinit var textPromoCode: TextView
    private lateinit var promoCodeFlipper: ViewFlipper
    private lateinit var layoutPromoCode: View
    private lateinit var viewEmail: View
    private lateinit var viewPhoneNumber: View
    private lateinit var viewPassword: View

    /**
     * Runs at construction, before any view is bound. The callbacks read scrollView and buttonNext
     * only when the handler invokes them, so those fields must be bound by then.
     */
    init {
        activityCallback = ButtonStateHandler(actionHandler)
    }

    override fun onResume() {
        super.onResume()

        // Paired with the null registration in onPause, so the host reaches this fragment only
        // while it is resumed.
        setRegistrationListener(this)

        // Hides the keyboard when the fragment resumes with focus still on the phone field.
        if (textPhoneNumber.hasFocus()) {
            ViewUtils.hideKeyboard(textPhoneNumber)
        }

        AnalyticsTracker.trackScreen(R.string.anl_screen_register_user)
    }

    /**
     * Overwrites both fields only when a bundle exists. A missing key yields null, and with no
     * bundle the current values stay as they are.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        if (null != savedInstanceState) {
            promoCode = savedInstanceState.getString(SavedStateKeys.PROMO_CODE)
            countryConfig = savedInstanceState.getParcelable(SavedStateKeys.COUNTRY_CONFIG)
        }
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        val root: View = rootView

        // Each !! throws at bind time if the layout lacks that id, rather than failing later on
        // first use of a lateinit field.
        scrollView = root.findViewById<ScrollView>(R.id.scroll_view)!!
        textEmail = root.findViewById<ValidationEditText>(R.id.registration_text_email)!!
        textPassword = root.findViewById<ValidationEditText>(R.id.registration_text_password)!!
        textPrefix = root.findViewById<ValidationEditText>(R.id.registration_text_prefix)!!
        textPhoneNumber = root.findViewById<ValidationEditText>(R.id.registration_text_phone)!!
        viewPrefix = root.findViewById<View>(R.id.view_phone_prefix)!!
        buttonNext = findButton(R.id.registration_button_next)!!
        buttonPromoCode =
            findButton(R.id.registration_button_promo_code)!!
        promoCodeFlipper = root.findViewById<ViewFlipper>(R.id.view_flipper_promo)!!
        textPromoCode = findTextView(R.id.promo_text_code)!!
        layoutPromoCode = root.findViewById<View>(R.id.layout_promo_code)!!
        viewEmail = root.findViewById<View>(R.id.row_email)!!
        viewPhoneNumber = root.findViewById<View>(R.id.view_phone_number)!!
        viewPassword = root.findViewById<View>(R.id.row_password)!!

        // Reacts only to losing focus while the password is invalid; gaining focus or leaving a
        // valid password shows nothing.
        val onPasswordFocusChange: View.OnFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && !textPassword.isValid) {
                    Messenger.show(R.string.registration_user_password_requirements)
                }
            }

        textPassword.onFocusChangeListener = onPasswordFocusChange

        textEmail.setTextValidator(EmailValidator())
        textPassword.setTextValidator(PasswordRules.forField(textPassword))
        textEmail.setBackgroundActiveView(viewEmail)
        textPhoneNumber.setBackgroundActiveView(viewPhoneNumber)
        textPassword.setBackgroundActiveView(viewPassword)

        val onPrefixClick: View.OnClickListener =
            View.OnClickListener { showCountryPicker() }
        viewPrefix.setOnClickListener(onPrefixClick)
        buttonPromoCode.setOnClickListener(onPromoClick)
        layoutPromoCode.setOnClickListener(onPromoClick)

        // On the keyboard's next action from the email field, the picker opens only if no country
        // is set yet, and returning true consumes the action. Otherwise false leaves the default
        // focus movement in place.
        val onEmailEditorAction: TextView.OnEditorActionListener =
            TextView.OnEditorActionListener { v, actionId, _ ->
                if ((actionId == EditorInfo.IME_ACTION_NEXT) && (v === textEmail) && (countryConfig == null)) {
                    showCountryPicker()
                    return@OnEditorActionListener true
                }
                false
            }

        textEmail.setOnEditorActionListener(onEmailEditorAction)

        // Validity of these four fields drives the next button, and submitForm checks isValid
        // again before sending.
        formValidator = FormValidator(activity, buttonNext).apply {
            addField(textEmail)
            addField(textPassword)
            addField(textPrefix)
            addField(textPhoneNumber)
        }

        // Runs after restoreState, so a restored country wins and the default applies only when
        // none was saved. setCountryConfig writes textPrefix, which must already be bound above.
        if (null == countryConfig) {
            setCountryConfig(Defaults.defaultCountry())
        }

        prefillEmail()
        applyTermsLinks()
    }

    /**
     * A non-empty code selects layout_promo_code, while null or "" selects the layout_promo_button
     * child. indexOfChild gives -1 for a view that is not a direct child of the flipper.
     */
    override fun refreshPromoCode() {
        super.refreshPromoCode()

        textPromoCode.text = promoCode
        val index: Int =
            if (!promoCode.isNullOrEmpty()) promoCodeFlipper.indexOfChild(
                layoutPromoCode
            ) else promoCodeFlipper.indexOfChild(
                rootView.findViewById<View>(R.id.layout_promo_button)
            )

        promoCodeFlipper.displayedChild = index
    }

    override fun onPause() {
        super.onPause()

        setRegistrationListener(null)
    }

    /**
     * Both values are written before super, and a null promo code or country is stored as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(SavedStateKeys.PROMO_CODE, promoCode)
        outState.putParcelable(SavedStateKeys.COUNTRY_CONFIG, countryConfig)
        super.onSaveInstanceState(outState)
    }

    /**
     * Back does not step back within registration. It starts SplashActivity with NEW_TASK and
     * CLEAR_TOP, finishes the host activity and returns true to mark the request handled.
     */
    override fun onBackRequested(animated: Boolean): Boolean {
        val intent: Intent = Intent(activity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        activity.finish()
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.old_fragment_registration_user
    }

    override fun getTitle(): String {
        return getString(R.string.registration_user_title)
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    /**
     * The getter builds a new callback object on every read. Each method resolves fields of this
     * fragment at call time.
     */
    private val actionHandler: ButtonStateCallbacks
        get()=object :
            ButtonStateCallbacks {
                override fun getContext(buttonStateHandler: ButtonStateHandler): Context {
                    return this@RegistrationUserFragment.activity
                }

                override fun onNextClicked(buttonStateHandler: ButtonStateHandler) {
                    this@RegistrationUserFragment.submitForm()
                }

                override fun getButtonText(
                    buttonStateHandler: ButtonStateHandler,
                    buttonState: ButtonStateHandler.ButtonState
                ): String {
                    // Only the ACTION state gets the generic next label; every other state falls
                    // back to the interface's default text.
                    if (buttonState == ButtonStateHandler.ButtonState.ACTION) {
                        return this@RegistrationUserFragment.getString(R.string.generic_next)
                    }

                    return super.getButtonText(buttonStateHandler, buttonState)
                }

                override fun getScrollView(buttonStateHandler: ButtonStateHandler): ScrollView {
                    return this@RegistrationUserFragment.scrollView
                }

                override fun getTextView(buttonStateHandler: ButtonStateHandler): TextView {
                    return this@RegistrationUserFragment.buttonNext
                }
            }

    /**
     * Results that are not RESULT_OK, have no data, or carry an unknown request code are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((resultCode == Activity.RESULT_OK) && (null != data)) {
            when (requestCode) {
                RequestResultCodes.EDIT_COUNTRY -> {
                    handleCountryResult(data)
                }

                RequestResultCodes.EDIT_PROMO -> {
                    handlePromoResult(data)
                }
            }
        }
    }

    /**
     * The picker opens in dial-code mode, preselected with the current country or, if none, the
     * default.
     */
    private fun showCountryPicker() {
        val args: CountryPickerActivity.Args = CountryPickerActivity.Args()
        args.setMode(CountryPickerActivity.Mode.COUNTRY_DIAL_CODE)
        args.country = if (null != countryConfig) countryConfig else Defaults.defaultCountry()

        startActivityForResult(
            createIntent(activity, CountryPickerActivity::class.java, args),
            RequestResultCodes.EDIT_COUNTRY
        )
    }

    /**
     * A result that ArgumentReader cannot read leaves the country unchanged. refresh re-runs
     * validation because the prefix text has just changed.
     */
    private fun handleCountryResult(data: Intent) {
        val args: CountryPickerActivity.CountryPickerResult? =
            ArgumentReader.read(data)
        if (null != args) {
            setCountryConfig(args.country)
            formValidator.refresh()
        }
    }

    /**
     * A missing result keeps the old code; otherwise the new code, even null, replaces it and the
     * flipper is updated.
     */
    private fun handlePromoResult(data: Intent) {
        val args: EnterPromoCodeActivity.PromoCodeResult? =
            ArgumentReader.read(data)
        if (null != args) {
            promoCode = args.promoCode
            refreshPromoCode()
        }
    }

    /**
     * Requires the terms string to be a SpannedString holding at least two StyleSpans. Anything
     * else fails here through the cast or the array index.
     */
    private fun applyTermsLinks() {
        val termsText: TextView = findTextView(R.id.registration_terms)!!

        val termsSpanned: SpannedString = termsText.text as SpannedString
        val boldSpans: Array<StyleSpan> = termsSpanned.getSpans(
            0,
            termsSpanned.length,
            StyleSpan::class.java
        )

        // The copy keeps the original bold spans, and its text is identical, so offsets read from
        // termsSpanned stay valid on it.
        val updatedText: SpannableString = SpannableString.valueOf(termsSpanned)

        // The first bold span links to the terms, the second to the privacy policy
        val termsStart: Int = termsSpanned.getSpanStart(boldSpans[0])
        val termsEnd: Int = termsSpanned.getSpanEnd(boldSpans[0])
        // INCLUSIVE_EXCLUSIVE covers exactly the bold range; the link and the colour share the
        // same bounds.
        updatedText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LegalFragment.openPage(LegalPage.TERMS_REGISTER, fragmentHost)
            }
        }, termsStart, termsEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        //颜色
        updatedText.setSpan(
            ForegroundColorSpan(
                ViewUtils.getColor(
                    R.color.styleColourPrimary
                )
            ), termsStart, termsEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // Same treatment as the terms link, using the second bold span and the privacy page.
        val privacyStart: Int = termsSpanned.getSpanStart(boldSpans[1])
        val privacyEnd: Int = termsSpanned.getSpanEnd(boldSpans[1])
        updatedText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LegalFragment.openPage(LegalPage.PRIVACY_POLICY, fragmentHost)
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        //颜色
        updatedText.setSpan(
            ForegroundColorSpan(
                ViewUtils.getColor(
                    R.color.styleColourPrimary
                )
            ), privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        termsText.setText(updatedText)
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        termsText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Prefills only when the host is an OldRegistrationActivity with a saved profile; otherwise
     * the field keeps its layout content.
     */
    private fun prefillEmail() {
        val activity: OldRegistrationActivity? =
            getActivity() as? OldRegistrationActivity
        if (activity != null) {
            val profile = activity.savedProfile()
            if (profile != null) {
                textEmail.setText(profile.email)
            }
        }
    }

    /**
     * A host that is not a RegistrationHost is skipped without error, for both setting and
     * clearing.
     */
    private fun setRegistrationListener(registrationListener: OldRegistrationActivity.RegistrationListener?) {
        val host: Any? = getActivity()
        if (host is RegistrationHost) {
            host.setRegistrationListener(registrationListener)
        }
    }

    /**
     * The country code comes from countryConfig.dial, not from textPrefix, and the number is the
     * phone field's raw text. With no country set, countryCode is null.
     */
    private fun buildSignupParameters(): SignupRequest.Parameters {
        val phoneNumber: PhoneNumber = PhoneNumber()
        phoneNumber.countryCode = (if (null != countryConfig) countryConfig!!.dial else null)
        phoneNumber.number = (textPhoneNumber.getText().toString())

        val parameters: SignupRequest.Parameters = SignupRequest.Parameters()
        parameters.email = (textEmail.getText().toString())
        parameters.password = (textPassword.getText().toString())
        parameters.phone = (phoneNumber)
        parameters.promoCode = (promoCode)

        return parameters
    }

    /**
     * A null country is stored, but the prefix field keeps its previous text.
     */
    private fun setCountryConfig(countryConfig: Country?) {
        this.countryConfig = countryConfig

        if (null != this.countryConfig) {
            textPrefix.setText(this.countryConfig!!.getFullPrefixString())
        }
    }

    /**
     * An invalid form, or a host that is not an OldRegistrationActivity, makes the next action do
     * nothing.
     */
    private fun submitForm() {
        if (formValidator.isValid) {
            val parameters: SignupRequest.Parameters = buildSignupParameters()
            val activity: OldRegistrationActivity? =
                getActivity() as? OldRegistrationActivity

            activity?.submitRegistration(parameters)
        }
    }

    /**
     * Built at construction, but activity and promoCode are read at click time. The current code
     * is passed so the promo screen starts from it.
     */
    private val onPromoClick: View.OnClickListener = View.OnClickListener {
        val context = activity
        val intent:Intent = EnterPromoCodeActivity.createIntent(context,promoCode,false)

        startActivityForResult(intent, RequestResultCodes.EDIT_PROMO)
    }
}

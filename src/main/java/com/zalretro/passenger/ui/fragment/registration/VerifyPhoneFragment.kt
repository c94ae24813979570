/*
 * Collects a phone verification code typed on a custom number keypad into a pin code view, and
 * sends it as soon as the pin view reports it complete. A successful check asks the host
 * registration activity to show the next step. A wrong-code error clears the pin and vibrates
 * instead. A CodeStateWatcher runs countdowns for resending the code by SMS or by phone call, and
 * its callbacks relabel the status text and the call button. Arguments must be read in onCreate
 * and the views bound in onViewCreated before any listener runs, because the listeners use both.
 */
package com.zalretro.passenger.ui.fragment.registration

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.ConnectivityHelper
import com.zalretro.common.util.ParcelHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.R
import com.zalretro.passenger.data.error.ErrorCode
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.controller.sender.phone.ResendCodeSender
import com.zalretro.passenger.controller.sender.phone.ResendCodeViaCallSender
import com.zalretro.passenger.controller.sender.phone.VerifyPhoneSender
import com.zalretro.passenger.controller.network.phone.ResendCodeRequest
import com.zalretro.passenger.controller.network.phone.ResendCodeViaCallRequest
import com.zalretro.passenger.controller.network.phone.VerifyPhoneRequest
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.keyboard.NumberKeyboardView
import com.zalretro.passenger.ui.view.registration.CodeStateWatcher
import com.zalretro.passenger.ui.view.registration.PinCodeView
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.TextLinkUtils
import com.zalretro.passenger.util.VibrationHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import me.grantland.widget.AutofitHelper

open class VerifyPhoneFragment : BaseFragment() {
    /**
     * Bundle key under which the typed code survives recreation; it is written in
     * onSaveInstanceState and read back in onViewStateRestored.
     */
    private val verifyCodeKey = "verify_code_string"

    protected lateinit var codeStateWatcher: CodeStateWatcher
    protected lateinit var numberKeypadView: NumberKeyboardView

    private lateinit var contentView: View
    private lateinit var pinCodeView: PinCodeView
    private lateinit var buttonCall: TextView
    private lateinit var textLabel: TextView
    private lateinit var textIntro: TextView

    /**
     * Set once in onCreate and falls back to an empty Arguments, so after onCreate it is non-null,
     * though its phoneNumber may still be null.
     */
    protected var args: Arguments? = null
        private set

    /**
     * Created on first access, which happens in onViewCreated after buttonCall is bound. NONE
     * skips locking, so it must only be used from the main thread.
     */
    private val buttonAutofitHelper by lazy(LazyThreadSafetyMode.NONE) { AutofitHelper.create(buttonCall) }

    //region Listeners
    private val verifyPhoneListener = object: VerifyPhoneRequest.Listener {

        override fun onSuccess(data: VerifyPhoneRequest.ResponseData) {
            goToNextStep()
        }

        // Returning true marks only the invalid-code error as handled here; every other failure
        // goes to the listener's default handling.
        override fun onFailure(e: NetworkException): Boolean {
            return if (e is ResponseErrorException
                && e.error.errno == ErrorCode.INVALID_PHONE_VERIFICATION_CODE.code) {

                vibrateAndReset()
                true
            } else {
                super.onFailure(e)
            }
        }
    }

    private val codeStateListener = object : CodeStateWatcher.StateListener {
        override fun onStateChanged(state: CodeStateWatcher.State) {
            // Timer callbacks can arrive after the fragment is detached, and getString or view
            // updates would then fail, so they are dropped.
            if (isAdded) {
                updateStateUi(state)
            }
        }

        override fun onStateTimerTick(millisUntilFinished: Long, state: CodeStateWatcher.State) {
            if (isAdded) {
                updateTimerUi(state, millisUntilFinished)
            }
        }

        // The color is reset on every state change because the WAIT_RESEND tick tints the label
        // aquamarine. Only the two READY states change the text and button.
        private fun updateStateUi(state: CodeStateWatcher.State) {
            textLabel.setTextColor(ViewUtils.getColor(R.color.gray_dark_style))

            when (state) {
                CodeStateWatcher.State.READY_FOR_RESEND -> {
                    buttonCall.visibility = View.GONE
                    textLabel.setText(R.string.registration_resend_code)
                    // Turns the label into a link that runs resendCodeListener, so the SMS resend
                    // is triggered from the label, not from a button.
                    TextLinkUtils.setTextClickListener(textLabel, resendCodeListener)
                }
                CodeStateWatcher.State.READY_FOR_CALL -> {
                    textLabel.setText(R.string.registration_resend_code_timeout)
                    buttonCall.visibility = View.VISIBLE
                    buttonCall.isEnabled = true
                    buttonCall.setText(R.string.registration_button_get_call_title)
                }
            }
        }

        // Ticks only update the two waiting states, showing the remaining time in the label or on
        // the disabled call button.
        private fun updateTimerUi(state: CodeStateWatcher.State, millisUntilFinished: Long) {
            when (state) {
                CodeStateWatcher.State.WAIT_RESEND -> {
                    buttonCall.visibility = View.GONE
                    textLabel.setTextColor(ViewUtils.getColor(R.color.aquamarine))
                    textLabel.text = textLabel.context.getString(
                        R.string.registration_resend_code_wait,
                        formatCountdown(millisUntilFinished))
                }
                CodeStateWatcher.State.WAIT_GET_CALL -> {
                    buttonCall.visibility = View.VISIBLE
                    buttonCall.isEnabled = false
                    // For example, 65000 ms left shows the call title followed by " (1:05)".
                    buttonCall.text = getString(R.string.registration_button_get_call_title) +
                            " (${formatCountdown(millisUntilFinished)})"
                    textLabel.setText(R.string.registration_resend_code_timeout)
                }
            }
        }
    }

    /**
     * Example: 65000 ms gives 65 % 60 = 5 seconds and 1 minute, which formats to "1:05". Minutes
     * wrap at 60, so 3,600,000 ms shows "0:00".
     */
    private fun formatCountdown(millisUntilFinished: Long): String {
        val seconds = (millisUntilFinished / 1000) % 60
        val minutes = (millisUntilFinished / (1000 * 60)) % 60

        return String.format("%01d:%02d", minutes, seconds)
    }

    private val resendCodeListener = View.OnClickListener {
        if (ConnectivityHelper.isConnected(activity)) {
            // With no phone number in the arguments, no request is sent and no event is tracked.
            args?.phoneNumber?.let { phone ->
                ResendCodeSender(activity, object : ResendCodeRequest.Listener {
                    override fun onSuccess(data: ResendCodeRequest.ResponseData) {
                        // The loader is hidden in both callbacks so it never stays on screen after
                        // the request ends.
                        ConnectivityHelper.hideLoader(activity)
                        if (isAdded) {
                            DialogHelper.show(activity,
                                title = getString(R.string.registration_verify_phone_resend_dialog_title),
                                message = String.format(getString(R.string.registration_verify_phone_resend_dialog_message),
                                    phone.fullNumberByCountryCode)
                            )
                            clearPinCode()
                        }

                        // The countdown restarts in WAIT_RESEND even if the fragment is detached;
                        // only the dialog and the pin clearing need it attached.
                        codeStateWatcher.reset()
                        codeStateWatcher.state = CodeStateWatcher.State.WAIT_RESEND
                    }

                    override fun onFailure(exception: NetworkException): Boolean {
                        ConnectivityHelper.hideLoader(activity)
                        return super.onFailure(exception)
                    }
                }).send(phone)

                AnalyticsTracker.trackEvent(R.string.anl_event_resend_sms_code)
            }
        }
    }

    private val resendCallListener = View.OnClickListener {
        if (ConnectivityHelper.isConnected(activity)) {
            // Unlike the SMS resend, this sends even when the phone number is null.
            ResendCodeViaCallSender(activity, object : ResendCodeViaCallRequest.Listener {
                override fun onSuccess(data: ResendCodeViaCallRequest.ResponseData) {
                    ConnectivityHelper.hideLoader(activity)
                    // The state is set right after start so that updateIntroText sees
                    // isWaitingForCall and shows the call message.
                    codeStateWatcher.start()
                    codeStateWatcher.state = CodeStateWatcher.State.WAIT_GET_CALL
                    if (isAdded) {
                        updateIntroText()
                    }
                }

                override fun onFailure(exception: NetworkException): Boolean {
                    ConnectivityHelper.hideLoader(activity)
                    return super.onFailure(exception)
                }
            }).send(args?.phoneNumber)

            AnalyticsTracker.trackEvent(R.string.anl_event_resend_call_code)
        }
    }

    private val contentClickListener = View.OnClickListener {
        numberKeypadView.showKeyboard()
    }

    private val pinCodeDelegate = object : PinCodeView.Delegate {
        override fun onComplete() {
            // Built when the pin view reports every digit entered; the request carries the
            // argument phone number with the pin text.
            val params = VerifyParams()
            params.phoneNumber = args?.phoneNumber
            params.code = pinCodeView.text

            sendVerifyRequest(params)
        }
    }
    // endregion

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        // The parcel is read before super.onCreate, so args is already set when the base class's
        // onCreate runs.
        args = arguments?.getParcelable<Arguments>("shared_parcel_object") ?: Arguments()

        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_register_verify_mobile)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // Each !! throws at setup if the layout lacks that id; the fields are lateinit and must be
        // bound before any listener fires.
        contentView = rootView.findViewById<View>(R.id.content_view)!!
        numberKeypadView = rootView.findViewById<NumberKeyboardView>(R.id.view_number_keypad)!!
        buttonCall = findView(R.id.registration_button_get_call)!!
        textIntro = findView(R.id.text_intro)!!
        textLabel = findView(R.id.status_label)!!
        pinCodeView = rootView.findViewById<PinCodeView>(R.id.pin_code_view)!!

        contentView.setOnClickListener(contentClickListener)
        pinCodeView.setDelegate(pinCodeDelegate)
        // Keypad presses go straight to the pin view, which then calls pinCodeDelegate once the
        // code is complete.
        numberKeypadView.setOnKeypadPressListener(pinCodeView.keyboardListener)
        buttonCall.setOnClickListener(resendCallListener)

        // The watcher exists only after the view is created, so updateIntroText and onDestroy
        // throw if onViewCreated never ran.
        codeStateWatcher = CodeStateWatcher(codeStateListener)

        // A non-zero key is passed on to the keypad and reported as handled
        ViewUtils.setKeyPressListener(contentView) { key, event ->
            if (key != 0) {
                numberKeypadView.handleKeyAction(key, event)
            }
            key != 0
        }

        // Lets the call button text shrink for long countdown labels, but never below this
        // dimension.
        buttonAutofitHelper.setMinTextSize(ViewUtils.getDimen(R.dimen.get_call_label_min_text_size))
    }

    override fun onFragmentShown() {
        super.onFragmentShown()
        updateIntroText()
    }

    private fun updateIntroText() {
        // While a call is awaited, the intro shows the call message instead of the SMS
        // instructions.
        if (codeStateWatcher.isWaitingForCall) {
            textIntro.setText(R.string.registration_resend_code_call_toast)
        } else {
            args?.phoneNumber?.let { phone ->
                // 6 is the length of the verification code
                textIntro.text = getString(R.string.registration_verify_phone_intro_format,
                    6, phone.fullNumberByCountryCode)
            }
        }
    }

    override fun onBackPressed(userAction: Boolean): Boolean {
        // Back first closes an open keypad, and only a second press steps back. It always reports
        // the press as consumed, even when the host is not a RegistrationActivity.
        if (numberKeypadView.isKeyboardShown) {
            numberKeypadView.hideKeyboard()
        } else {
            (activity as? RegistrationActivity)?.showPreviousStep()
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the countdown so no tick or state callback fires after the fragment is destroyed.
        codeStateWatcher.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(verifyCodeKey, pinCodeView.text)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // On a first creation there is no saved state, so the pin text is set to null.
        pinCodeView.text = savedInstanceState?.getString(verifyCodeKey)
    }
    //endregion

    protected fun clearPinCode() {
        pinCodeView.clear()
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_registration_verify_phone

    override fun getTitle(): String
        = getString(R.string.registration_verify_phone_title) ?: ""

    override fun showsBackButton(): Boolean
        = true

    private fun sendVerifyRequest(params: VerifyParams) {
        VerifyPhoneSender(activity, verifyPhoneListener).send(params.phoneNumber, params.code)
    }

    /**
     * Open so a subclass can route a verified number somewhere other than the activity's next
     * step.
     */
    protected open fun goToNextStep() {
        (activity as? RegistrationActivity)?.showNextStep()
    }

    /**
     * Clears the wrong code so the user can type it again, with a vibration as feedback.
     */
    private fun vibrateAndReset() {
        pinCodeView.clear()
        VibrationHelper.vibrate(50)
    }

    /**
     * Carries the phone number through the fragment arguments bundle under "shared_parcel_object".
     * The parcel holds a single parcelable field.
     */
    class Arguments() : Parcelable {
        var phoneNumber: PhoneNumber? = null

        private constructor(parcel: Parcel) : this() {
            // Must read exactly what writeToParcel writes, one PhoneNumber parcelable, or the
            // parcel will be misread.
            phoneNumber = ParcelHelper.readParcelable(parcel, PhoneNumber.CREATOR)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(phoneNumber, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Arguments> = object : Parcelable.Creator<Arguments> {
                override fun createFromParcel(parcel: Parcel): Arguments {
                    return Arguments(parcel)
                }

                override fun newArray(size: Int): Array<Arguments?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Holds the phone and entered code handed from pinCodeDelegate to sendVerifyRequest; either
     * may be null.
     */
    protected class VerifyParams {
        var phoneNumber: PhoneNumber? = null
        var code: String? = null
    }
}

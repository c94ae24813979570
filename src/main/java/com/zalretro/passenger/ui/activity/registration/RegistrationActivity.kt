/*
 * Runs sign-up as two steps in one host. First comes a details step that ends in submitSignup,
 * submitPhoneChange or completePhoneEdit; each of these sets phoneToVerify and then calls
 * showNextStep. Phone verification for that number follows, and booking opens after it.
 * phoneToVerify is the state shared between the steps and must be set before showNextStep, because
 * the verification fragment is built from it. The back stack count is what tells the steps apart.
 */
package com.zalretro.passenger.ui.activity.registration

import android.os.Bundle
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.phone.ResendCodeRequest
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.controller.sender.phone.ResendCodeSender
import com.zalretro.passenger.data.model.PhoneNumber
import com.zalretro.passenger.data.model.profile.SavedProfile
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.registration.RegistrationUserFragment
import com.zalretro.passenger.ui.fragment.registration.VerifyPhoneFragment

/**
 * The sign-up flow: the passenger's details (or only the phone while mid-registration), then the
 * phone verification, after which the verified passenger goes to booking.
 */
class RegistrationActivity : FragmentHost(), RegistrationHost {

    /**
     * Set by the current step through RegistrationHost; passing null clears it.
     */
    private var registrationListener: RegistrationListener? = null
    private var phoneToVerify: PhoneNumber? = null

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    /**
     * The activity's arguments read as a SavedProfile; null when they hold nothing or another
     * type.
     */
    val savedProfile: SavedProfile?
        get() = readArguments() as? SavedProfile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) showFragment(RegistrationUserFragment())
    }

    override fun setRegistrationListener(listener: RegistrationListener?) {
        registrationListener = listener
    }

    /**
     * Creates the passenger; the reply's session is kept, as the passenger is now mid-registration.
     */
    fun submitSignup(parameters: SignupRequest.Parameters) {
        SignupRequest(this, parameters, object : SignupRequest.Listener {
            override fun onSuccess(data: SignupRequest.ResponseData?) {
                data?.token?.let { PassengerStore.token = it }
                data?.passenger?.let { PassengerStore.passenger = it }
                // The number sent in the sign-up, not anything in the reply, becomes the phone to
                // verify.
                phoneToVerify = parameters.phone
                showNextStep()
            }
        }).send()
    }

    /**
     * The passenger gave a new phone: the server texts it a code, then it is verified.
     */
    fun submitPhoneChange(phone: PhoneNumber) {
        ResendCodeSender(this, object : ResendCodeRequest.Listener {
            override fun onSuccess(data: ResendCodeRequest.ResponseData) {
                // phoneToVerify changes only when the request succeeds, so it keeps its earlier
                // value until then.
                phoneToVerify = phone
                showNextStep()
            }
        }).send(phone)
    }

    /**
     * The phone is unchanged: verify the one the passenger has.
     */
    fun completePhoneEdit() {
        // Reads the stored passenger's primary phone at the moment of the call.
        phoneToVerify = PassengerStore.passenger.primaryPhone
        showNextStep()
    }

    fun showNextStep() {
        // With an empty back stack this is the details step, so verification comes next, its phone
        // set through setData before it is shown. With any entry stacked the flow is past the
        // first step, so booking opens and finish() closes registration.
        if (fragmentManager.backStackEntryCount == 0) {
            showFragment(VerifyPhoneFragment().apply { setData(VerifyPhoneFragment.Arguments().apply { phoneNumber = phoneToVerify }) })
        } else {
            BookingActivity.start(this)
            finish()
        }
    }

    fun showPreviousStep() {
        // Back from a stacked step pops to the step below; back from the first step leaves the
        // flow.
        if (fragmentManager.backStackEntryCount > 0) fragmentManager.popBackStack() else finish()
    }

    /**
     * A step's listener exposes the email the passenger entered.
     */
    interface RegistrationListener {
        fun getEmail(): String
    }
}

/*
 * Collects card details in four validated fields and sends them to the server as a new payment
 * method. The save button first runs validateAll over all fields, and only then is the request
 * built; progress shows for the whole request. Whether the screen closes on success is set through
 * setOptions.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.os.Bundle
import android.view.View
import com.zalretro.common.form.validator.TextValidator
import com.zalretro.common.form.validator.composite.FormValidator
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.payment.AddPaymentMethodRequest
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.fragment.BaseFragment

/**
 * The card page of the add screen: number, expiry, CVC and post code, checked as typed and sent to
 * the server on save.
 */
class CardFragment : BaseFragment() {

    /**
     * Finishes on save unless setOptions says otherwise.
     */
    private var options = CardFragmentOptions(true)

    private lateinit var textNumber: ValidationEditText
    private lateinit var textExpiry: ValidationEditText
    private lateinit var textCvc: ValidationEditText
    private lateinit var textPostCode: ValidationEditText

    fun setOptions(options: CardFragmentOptions) {
        this.options = options
    }

    override fun getLayoutResId(): Int = R.layout.fragment_card

    override fun bindViews(savedInstanceState: Bundle?) {
        textNumber = rootView.findViewById<ValidationEditText>(R.id.text_card_number)!!
        textExpiry = rootView.findViewById<ValidationEditText>(R.id.text_card_expiry)!!
        textCvc = rootView.findViewById<ValidationEditText>(R.id.text_card_cvc)!!
        textPostCode = rootView.findViewById<ValidationEditText>(R.id.text_card_post_code)!!
        val buttonSave = rootView.findViewById<View>(R.id.button_save_card)!!

        // Whole text of digits and spaces, 12 to 23 characters: "1234 5678 9012 3456" is 19 and
        // passes.
        textNumber.setTextValidator(PatternValidator("[0-9 ]{12,23}"))
        // A month from 01 to 12, a slash and a two-digit year: "07/25" passes, while "7/25" and
        // "13/25" fail.
        textExpiry.setTextValidator(PatternValidator("(0[1-9]|1[0-2])/[0-9]{2}"))
        textCvc.setTextValidator(PatternValidator("[0-9]{3,4}"))
        // The post code is checked by the base TextValidator's own rule, not by a pattern.
        textPostCode.setTextValidator(TextValidator())
        val form = FormValidator(activity, buttonSave)
        form.setFields(textNumber, textExpiry, textCvc, textPostCode)
        // validateAll checks every field and shows their errors; save runs only if all pass.
        buttonSave.setOnClickListener { if (form.validateAll()) save() }
    }

    private fun save() {
        // Spaces are stripped from the number and the post code is trimmed. Expiry and CVC are
        // sent as typed, already held to their patterns.
        val parameters = AddPaymentMethodRequest.Parameters(textNumber.text.toString().replace(" ", ""),
                textExpiry.text.toString(), textCvc.text.toString(), textPostCode.text.toString().trim())
        showProgress()
        AddPaymentMethodRequest(activity, parameters, object : AddPaymentMethodRequest.Listener {
            override fun onSuccess(data: AddPaymentMethodRequest.ResponseData) {
                hideProgress()
                // Without finishOnSave the page stays open after a successful save.
                if (options.finishOnSave) {
                    // The activity may be gone if the fragment was detached before the answer
                    // came.
                    activity?.setResult(PaymentAddActivity.RESULT_ADDED)
                    activity?.finish()
                }
            }

            override fun onFailure(e: NetworkException?): Boolean {
                // Progress is hidden on failure too, so the form can be sent again.
                hideProgress()
                return false
            }
        }).send()
    }

    private class PatternValidator(pattern: String) : TextValidator() {
        private val regex = Regex(pattern)

        /**
         * matches needs the whole text to fit, so "123 " fails the CVC pattern; null is invalid.
         */
        override fun isValid(s: String?): Boolean = s != null && regex.matches(s)
    }

    /**
     * With finishOnSave the add screen closes once the card is saved.
     */
    class CardFragmentOptions(val finishOnSave: Boolean)
}

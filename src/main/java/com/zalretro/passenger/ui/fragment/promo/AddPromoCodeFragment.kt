/*
 * Lets the user type a promo code and submits it when the keyboard's Done action fires. It then
 * either shows a confirmation dialog that leads on to the code list or shows an error under the
 * field. bindViews attaches textWatcher and editorActionListener to the edit text, and
 * submitListener takes the SubmitPromoCodeController result and routes it to showPromoAddedDialog
 * or handleSubmitError. The error label is hidden on bind and again on every edit, so a server
 * message stays visible only until the text changes.
 */
package com.zalretro.passenger.ui.fragment.promo

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zalretro.common.util.Dispatcher
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.SimpleTextWatcher
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.action.user.SubmitPromoCodeController
import com.zalretro.passenger.controller.network.user.SubmitPromoCodeRequest
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.view.dialog.DialogBuilder
import com.zalretro.passenger.util.concurrent.AppExecutors
import com.zalretro.passenger.util.shared.dialog.AppDialog

class AddPromoCodeFragment : PromoBaseFragment() {

    private lateinit var promoEditText: EditText
    private lateinit var promoErrorTitle: TextView

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        this.promoEditText = findEditText(R.id.promo_edit_text)!!
        this.promoErrorTitle = findTextView(R.id.promo_error_title)!!

        this.promoEditText.addTextChangedListener(textWatcher)
        this.promoEditText.setOnEditorActionListener(editorActionListener)
        // With no argument, error is null, which hides the error label.
        showError()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, not only the first, so returning to the screen refocuses the
        // field and reopens the keyboard.
        Dispatcher.post(AppExecutors.main()) { requestPromoFocus() }
    }

    private fun requestPromoFocus() {
        promoEditText.requestFocus()
        ViewUtils.showKeyboard(promoEditText)
    }

    private val textWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            showError()
        }
    }

    private fun showError(error: String? = null) {
        // Both null and "" count as no error and hide the label; for example, showError("Expired")
        // makes the label visible with that text.
        val hasError: Boolean = !error.isNullOrEmpty()
        ViewUtils.setVisible(promoErrorTitle, hasError)
        if (hasError) {
            promoErrorTitle.text = error
        }
    }

    private val editorActionListener: TextView.OnEditorActionListener = TextView.OnEditorActionListener { textView, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ViewUtils.hideKeyboard(textView)
            submitPromoCode()

            return@OnEditorActionListener true
        }

        false
    }

    private fun submitPromoCode() {
        val controller = SubmitPromoCodeController(activity, submitListener)
        // The text is sent exactly as typed, with no trimming or empty check here.
        controller.submit(promoEditText.text.toString())
    }

    private fun showPromoAddedDialog() {
        val activity = activity
        // A detached or finishing activity gets no dialog, so openCodeList is not reached on that
        // path.
        if (activity != null && !activity.isFinishing) {
            val builder = DialogBuilder(activity)
            builder.setLayout(R.layout.dialog_promocode_added)
            builder.setPositiveText(R.string.dialog_ok_promocode)

            val appDialog = builder.create(AppDialog::class.java)
            // Dismissing the dialog in any way, not only with the positive button, switches to the
            // code list.
            appDialog.setOnDismissListener(DialogInterface.OnDismissListener { openCodeList() })
            appDialog.show()
        }
    }

    private fun handleSubmitError(exception: NetworkException?): Boolean {
        var errorText: String? = null
        // Only response errors can supply server text; any other failure falls through to the
        // default message.
        if (exception is ResponseErrorException) {
            // prefer the localized message over the plain description
            errorText = exception.response?.i18n?.message ?: exception.response?.description
        }

        // if error text not found set default error
        if (errorText == null && isAdded) {
            // getString needs an attached fragment; when detached, errorText stays null and
            // showError hides the label instead.
            errorText = getString(R.string.promo_code_error_not_valid)
        }

        showError(errorText)

        // The failure is always reported as handled, whatever text was found.
        return true
    }

    private val submitListener: SubmitPromoCodeRequest.Listener = object : SubmitPromoCodeRequest.Listener {
        override fun onSuccess(data: SubmitPromoCodeRequest.ResponseData?) {
            showPromoAddedDialog()
        }

        override fun onFailure(e: NetworkException?): Boolean {
            return handleSubmitError(e)
        }
    }

    private fun openCodeList() {
        val activity = activity

        // With any other host activity, the switch to the code list is skipped.
        if (activity !is PromoCodeActivity) {
            return
        }

        activity.showScreen(PromoCodeActivity.PromoCodeScreen.STATE_LIST_OF_CODES)
    }

    override fun getTitle(): String {
        return getString(R.string.promo_code_add_title)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_add_promo_code
    }
}

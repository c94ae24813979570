/*
 * Lets the user type a promo code, then either returns it straight to the calling activity or
 * submits it to the server first, depending on isSubmitRequired in the activity data. onCreate
 * reads the data before base setup, onContentViewCreated finds the text field, and
 * onActivityCreated focuses it with the keyboard. The next button and the done menu item both lead
 * to submit(). On the server path, the code is returned only after the success dialog is
 * dismissed.
 */
package com.zalretro.passenger.ui.fragment.modal

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.EditText
import com.zalretro.common.util.Arguments
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.request.promo.PromoCodeSubmitter
import com.zalretro.passenger.controller.network.user.SubmitPromoCodeRequest
import com.zalretro.passenger.ui.activity.modal.EnterPromoCodeActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.Logger
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.dialog.PromoCodeSuccessDialog

class EnterPromoCodeFragment : BaseFragment() {
  private val submitListener = object : SubmitPromoCodeRequest.Listener {
    override fun onSuccess(data: SubmitPromoCodeRequest.ResponseData?) {
      // Skips the dialog when the fragment is no longer attached to an activity.
      val activity = activity ?: return
      val dialog = DialogHelper.show(activity, PromoCodeSuccessDialog::class.java)
      // Returning the code waits for this dismissal, so the activity stays open while the dialog
      // is shown.
      dialog.onDismiss(DialogInterface.OnDismissListener { returnPromoCode() })
      dialog.show()
    }
  }

  private lateinit var textPromoCode: EditText
  private var activityData: EnterPromoCodeActivity.Data? = null

  override fun getTitle(): String
    = getString(R.string.promo_code_enter_title) ?: ""

  override fun getLayoutResId(): Int
    = R.layout.fragment_enter_promo_code

  override fun getCancelIcon(): Int
    = if (activityData?.isSubmitRequired == true) {
      super.getCancelIcon()
    } else {
      R.drawable.icon_cancel_dark
    }

  override val isCancelable: Boolean
    get() = true

  override fun onCreate(savedInstanceState: Bundle?) {
    // Fall back to a fresh instance when the arguments carry no data
    val defaultData = EnterPromoCodeActivity.Data::class.java.newInstance()
    var argumentData: Any? = Arguments.read(arguments) ?: defaultData
    if (argumentData == null) {
      Logger.error("Data was null")
      onDataMissing()
      argumentData = EnterPromoCodeActivity.Data::class.java.newInstance()
    }
    // Set before super.onCreate so properties that depend on it, such as getCancelIcon(), already
    // reflect it during base setup.
    activityData = argumentData as EnterPromoCodeActivity.Data
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Relies on textPromoCode having been set in onContentViewCreated; the lateinit field throws
    // if that has not run yet.
    ViewUtils.showKeyboard(activity, textPromoCode)
  }

  override fun onResume() {
    super.onResume()
    AnalyticsTracker.trackScreen(R.string.anl_screen_promo_code_entry)
  }

  override fun onContentViewCreated(savedInstanceState: Bundle?) {
    super.onContentViewCreated(savedInstanceState)
    textPromoCode = findEditText(R.id.promo_text_code)!!
    val nextButton = findButton(R.id.promo_button_next)
    if (activityData != null) {
      // Prefills any code passed in and moves the cursor to its end, so typing appends to it.
      textPromoCode.setText(activityData?.promoCode)
      textPromoCode.setSelection(textPromoCode.text.length)
    }
    if (nextButton != null) {
      nextButton.setOnClickListener { submit() }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.menu_enter_promo, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The done menu item takes the same path as the next button.
    if (item.itemId == R.id.menu_done) {
      submit()
      return true
    } else {
      return super.onOptionsItemSelected(item)
    }
  }

  private fun submit() {
    // Null data counts as not required, so the code is returned without a server call.
    if (activityData?.isSubmitRequired == true) {
      submitPromoCode()
    } else {
      returnPromoCode()
    }
  }

  private fun submitPromoCode() {
    // Sends the field text as typed; on success, submitListener shows the dialog.
    PromoCodeSubmitter(activity, submitListener).send(textPromoCode.text.toString())
  }

  private fun returnPromoCode() {
    // Returns whatever is in the field, including an empty string.
    val promoCode: String = textPromoCode.text.toString()
    val result = EnterPromoCodeActivity.PromoCodeResult(promoCode)
    val intent = Intent()
    Arguments.write(intent, result)
    activity.setResult(Activity.RESULT_OK, intent)
    activity.finish()
  }

}

package com.zalretro.passenger.ui.fragment.promo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.IntentHelper
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.action.promocode.ReferralPromoCodeController
import com.zalretro.passenger.controller.network.promocode.GetReferralPromoCodeRequest
import com.zalretro.passenger.ui.activity.promocode.PromoCodeListActivity
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.ReferralStore
import com.zalretro.passenger.util.StringResources

/**
 * Shows the user's referral code, cached or fetched, with buttons to share or copy it.
 */
class FreeRidesFragment : PromoBaseFragment() {

    private lateinit var sendInviteBtn: View
    private lateinit var copyBtn: View
    private lateinit var codeTextView: TextView

    private val mimeType = "text/plain"

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)

        val activity = activity
        // Only a PromoCodeListActivity host gets its toolbar recoloured.
        if (activity is PromoCodeListActivity) {
            activity.setToolbarColor(R.color.little_white)
        }

        this.sendInviteBtn = rootView.findViewById<View>(R.id.send_invite)!!
        this.sendInviteBtn.setOnClickListener(View.OnClickListener { onShareCodeClicked() })

        this.copyBtn = rootView.findViewById<View>(R.id.btn_copy)!!
        this.copyBtn.setOnClickListener(View.OnClickListener { copyToClipboard() })

        // Description text
        val description = StringResources.resolve(activity, getString(R.string.free_rides_description))
        val descriptionTextView: TextView? = findTextView(R.id.description)
        if (descriptionTextView != null) {
            descriptionTextView.text = description
        }

        this.codeTextView = findTextView(R.id.personal_code)!!
        // The cached code is shown at once, even when null; a null or empty code keeps share and
        // copy off until a fetch succeeds.
        val cachedCode: String? = ReferralStore.code
        updatePromoCode(cachedCode)

        // fetch code from net if nothing is cached
        if (cachedCode.isNullOrEmpty()) {
            val controller = ReferralPromoCodeController(activity, referralListener)
            controller.fetchPromoCode()
        }
    }

    private val referralListener: GetReferralPromoCodeRequest.Listener = object : GetReferralPromoCodeRequest.Listener {
        // Reads ReferralStore rather than responseData, so the shown code is whatever the store
        // holds after the fetch.
        override fun onSuccess(responseData: GetReferralPromoCodeRequest.ResponseData) {
            // update code on ui after fetching it from net
            updatePromoCode(ReferralStore.code)
        }
    }

    private fun updatePromoCode(code: String?) {
        // Empty counts as unavailable too. Share is disabled, while copy is only made unclickable.
        val available: Boolean = !code.isNullOrEmpty()

        this.sendInviteBtn.setEnabled(available)
        this.copyBtn.setClickable(available)
        this.codeTextView.text = code
    }

    /**
     * Share and copy use the displayed text, so they match what updatePromoCode last set; with no
     * code this is an empty string.
     */
    private fun currentCode(): String {
        return codeTextView.text.toString()
    }

    private fun onShareCodeClicked() {
        // The code is passed as the subject with no text or file, so only EXTRA_SUBJECT can be
        // set, and only for a non-empty code.
        startShareIntent(activity, currentCode(), null, null, mimeType)
    }

    /**
     * Starts a chooser for the user to share text, an attachment or both through an external app.
     *
     * @param context  The context used to access the resource map for strings
     * @param subject  Optional. The subject of the text, usually presented by the external app as a "title"
     * @param text     Optional. The text the user wants to share through an external app
     * @param fileUri  Optional. A file URI to attach to the share intent
     * @param mimeType MimeType
     */
    private fun startShareIntent(context: Context, subject: String?, text: String?, fileUri: Uri?, mimeType: String?) {
        // Null or empty values are left out instead of being put as blank extras.
        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        if (!subject.isNullOrEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }

        if (!text.isNullOrEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        }

        if (fileUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        }

        shareIntent.setType(mimeType)
        val intentChooser: Intent = Intent.createChooser(shareIntent, context.resources.getText(R.string.free_rides_share_your_code))
        IntentHelper.launch(activity, intentChooser)
    }

    private fun copyToClipboard() {
        val clipboard: ClipboardManager = activity?.getSystemService(
            Context.CLIPBOARD_SERVICE) as ClipboardManager
        val label: String? = getString(R.string.free_rides_personal_code_title)
        val text: String = currentCode()
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))

        // Confirms the copy once the clip is set.
        Messenger.show(R.string.generic_copied)
    }

    override fun getTitle(): String {
        return getString(R.string.promo_code_free_rides_title)
    }

    /**
     * Replaces the base class's white help icon.
     */
    override fun getHelpIconResId(): Int {
        return R.drawable.icon_help_gray
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_free_rides
    }
}

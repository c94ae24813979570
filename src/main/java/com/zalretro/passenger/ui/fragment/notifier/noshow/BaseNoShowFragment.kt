/*
 * Shows a no-show notice for a journey and lets the passenger either leave the flow or dispute the
 * fee through a Zendesk contact screen. onCreate reads the journey from the fragment arguments,
 * keeps the first passenger of its other passenger group and requests the payin for that journey.
 * The payin listener stores the result and redraws the views, and subclasses build their title and
 * body from hasPayin and getFormatAmount, so text drawn before the payin arrives uses their
 * fallback branch. The dispute link hands the user to a support controller, and the contact screen
 * opens only from that controller's success callback.
 */
package com.zalretro.passenger.ui.fragment.notifier.noshow

import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.ArgumentReader
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.payin.GetPayinRequest
import com.zalretro.passenger.controller.request.payin.PayinRequest
import com.zalretro.passenger.controller.action.support.ZendeskSupportController
import com.zalretro.passenger.data.model.Payin
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.data.model.user.Passenger
import com.zalretro.passenger.data.store.CurrencyRegistryHolder
import com.zalretro.passenger.ui.activity.notifier.NoShowActivity
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.notifier.NotifierFragment
import com.zalretro.passenger.util.AmountFormatter
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.shared.zendesk.JourneyFeedbackConfig
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.model.CustomField
import com.zendesk.sdk.network.impl.ZendeskConfig
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback

abstract class BaseNoShowFragment : NotifierFragment() {
    /**
     * The payin listener sets this only when a response carries a non-null amount and the fragment
     * is resumed.
     */
    var payin: Payin? = null

    /**
     * Set only in onCreate from the arguments; when they carry no journey it stays null and no
     * payin is requested.
     */
    var journey: Journey? = null
        private set

    /**
     * Taken from the first passenger of the journey's other passenger group; stays null when that
     * group is absent.
     */
    var passenger: Passenger? = null
        private set

    override val confirmText: String get() {
        return this.getString(R.string.no_show_find_another_ride)
    }

    protected override fun onConfirmClicked() {
        // Both calls are null-safe, so confirming does nothing when the host is not a
        // NoShowActivity.
        val noShowActivity = this.hostActivity()
        noShowActivity?.finish()
        noShowActivity?.finishFlow()
    }

    override val cancelLinkText: String get() {
        return this.getString(R.string.no_show_contenst_fee)
    }

    protected override fun onCancelLinkClicked() {
        this.contactSupport()
    }

    override fun isCancelLinkVisible(): Boolean {
        return true
    }

    /**
     * The safe cast yields null for any other host activity instead of throwing.
     */
    override fun hostActivity(): NoShowActivity?
        = super.hostActivity() as? NoShowActivity


    private val payinListener: GetPayinRequest.Listener = object : GetPayinRequest.Listener {
        override fun onSuccess(responseData: GetPayinRequest.ResponseData?) {
            // A response that arrives while the fragment is not resumed, or that has no amount, is
            // dropped entirely, so the fallback texts stay on screen.
            if (responseData?.payin?.amount != null && isResumed) {
                this@BaseNoShowFragment.payin = responseData.payin
                refreshViews()
            }
        }

        // Every failure returns true and leaves payin unchanged.
        override fun onFailure(exception: NetworkException?): Boolean {
            return true
        }
    }

    private fun contactSupport() {
        val context = activity
        val supportCallback: ZendeskCallback<String> = object : ZendeskCallback<String>() {
            public override fun onSuccess(s: String) {
                // The contact configuration is set before the activity starts, even when journey
                // is null.
                ZendeskConfig.INSTANCE.setContactConfiguration(JourneyFeedbackConfig(journey))
                val journey = journey
                if (journey != null) {
                    // The integer resource becomes the Long id of the custom field whose value is
                    // the journey id; with no journey no custom field is set.
                    val zendeskPropertyId: Long = getResources().getInteger(R.integer.zendesk_property_journey_id)
                        .toLong()
                    ZendeskConfig.INSTANCE.setCustomFields(
                        listOf(
                            CustomField(
                                zendeskPropertyId,
                                journey.id
                            )
                        )
                    )
                }
                startActivity(Intent(getActivity(), ContactZendeskActivity::class.java))
            }

            // If support setup fails, a message is shown and the notice is closed.
            public override fun onError(errorResponse: ErrorResponse) {
                Messenger.show(R.string.dialog_support_init_failed)
                closeFragment()
            }
        }
        // Nothing opens here directly; the contact screen is started only from the callback's
        // onSuccess.
        ZendeskSupportController(context, supportCallback).setUser(user)
    }

    private fun loadPayin(journeyId: String) {
        PayinRequest(activity, payinListener).execute(journeyId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing or unreadable arguments fall back to an empty Arguments, which leaves journey
        // and passenger null.
        val arguments = ArgumentReader.read<Arguments>(this.arguments) ?: Arguments()
        if (arguments.journey != null) {
            journey = arguments.journey
            loadPayin(journey?.id ?: "")
            val passengerGroup = journey?.otherJourneyPassengerGroup
            if (passengerGroup != null) {
                passenger = passengerGroup.firstPassenger
            }
        }
    }

    /**
     * Returns an empty string when the payin, its amount or the currency for its code is missing,
     * so hasPayin being true does not by itself guarantee a non-empty amount.
     */
    fun getFormatAmount(): String {
        val amount = payin?.amount
        val currency = CurrencyRegistryHolder.get()
            .getCurrencyWithCode(payin?.currencyCode)
        return if (amount != null && currency != null) {
            AmountFormatter.format(amount, currency)
        } else ""
    }

    val hasPayin: Boolean
        get() = payin != null

    class Arguments(val journey: Journey? = null) : NotifierUserActivity.BaseArguments()
}

/*
 * Screen shown when another rider sends the user a pool offer. It shows the match's name, avatar,
 * mutual friends, discount and pickup ETA. The accept button and a dismissal both send an answer
 * through PoolOfferResponder, and responseListener turns the result into an end reason for
 * endWith. A countdown that runs out ends the offer as TIMEOUT.
 */
package com.zalretro.passenger.ui.activity.matching.pooling

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.common.view.base.LoadingHost
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.RequestTimeoutException
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.core.model.pool.PoolOffer
import com.zalretro.passenger.core.journey.JourneyMode
import com.zalretro.passenger.controller.manager.booking.pool.PoolOfferResponder
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferRespondRequest
import com.zalretro.passenger.ui.view.PoolCountdownView
import com.zalretro.passenger.ui.view.matching.MutualFriendsView
import com.zalretro.passenger.util.StringResources
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class PoolOfferReceivedActivity : PoolOfferActivity() {

    companion object Launcher {

        /**
         * A null host makes this do nothing; otherwise offer and match are wrapped in OfferData
         * and the screen is started for result with request code 551.
         */
        fun launch(host: LoadingHost?, offer: PoolOffer?, match: MatchInfo?) {
            if (host != null) {
                val offerData = OfferData(offer, match)
                host.startActivityForResult(host.createIntent(host, PoolOfferReceivedActivity::class.java, offerData), 551)
            }
        }
    }

    // Sends the accept or reject answer for the received offer
    private fun forwardResponse(isAccept: Boolean) {
        // A new responder is made for each answer, and its result comes back through
        // responseListener, which ends the screen.
        val responder = PoolOfferResponder(this, responseListener)
        responder.respond(offerData?.offer, isAccept)
        val event = if (isAccept) R.string.anl_event_pool_offer_accept else R.string.anl_event_pool_offer_reject
        AnalyticsTracker.trackEvent(event)
        // A decline made during a classic journey is also tracked with a second event, on top of
        // the plain reject event.
        if (!isAccept && JourneyMode.isClassicJourney()) {
            AnalyticsTracker.trackEvent(R.string.anl_event_declined_pool_offer_in_a_journey)
        }
    }

    private val textArrival: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.activity_offer_from_arrival)
    }

    private val responseListener: PoolOfferRespondRequest.Listener = object : PoolOfferRespondRequest.Listener() {
        override fun onSuccess(request: PoolOfferRespondRequest, data: PoolOfferRespondRequest.ResponseData?) {
            // The outcome comes from the action that was sent, not from the response body, so a
            // successful reject request maps to REJECTED.
            val outcome = if (request.requestParameters.action == PoolOffer.Action.ACCEPT)
                PoolOffer.Response.ACCEPTED else PoolOffer.Response.REJECTED
            handleOfferResponse(outcome)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            // A timeout leaves the screen open. Any other failure, a null exception included, ends
            // the offer as rejected.
            if (exception !is RequestTimeoutException) {
                handleOfferResponse(PoolOffer.Response.REJECTED)
            }
            return super.onFailure(exception)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        AnalyticsTracker.trackEvent(R.string.anl_event_pool_offer_recv_view)
        super.onCreate(bundle)
    }

    override fun initViews() {
        super.initViews()
        findViewById<View>(R.id.activity_offer_from_button_accept).apply {
            // `it` is the clicked view, which is this same button, so every click forwards an
            // accept.
            this.setOnClickListener { forwardResponse(it == this) }
        }

        offerData?.let { offerData ->
            offerData.match?.let { match ->
                nameView.text = match.firstName
                userView.setUser(match)
                MutualFriendsView(findViewById<View>(R.id.mutual_friends_frame)).bind(match)

                // The discount and ETA are filled only when the match carries a pool estimate; a
                // missing pickupEta becomes 0, which showPickupEta skips.
                val estimates = match.estimates
                val poolEstimate = estimates?.poolEstimate
                poolEstimate?.apply {
                    val percent = getSavingsPercentString(true)
                    val discountView = findViewById<TextView>(R.id.activity_offer_from_discount)
                    discountView.text = "-$percent"
                    showPickupEta(pickupEta ?: 0)
                }
            }
        }
    }

    override fun getResultCode(): Int = 29219

    override fun getLayoutResId(): Int {
        return R.layout.activity_offer_received
    }

    override fun getTitleText(): String {
        return getString(R.string.title_activity_pool_offer_receive)?:""
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_pool_offer_recv)
    }

    override fun onDismissRequested(confirmed: Boolean) {
        super.onDismissRequested(confirmed)
        // Dismissing the screen counts as declining the offer and sends a reject.
        forwardResponse(false)
    }

    override fun onOfferEnded(reason: PoolOffer.EndReason?) {
        endWith(reason)
    }

    override fun setupCountdown() {
        countdownView.delegate = object : PoolCountdownView.CountdownDelegate {
            // Only a countdown that ran to completion ends the offer as TIMEOUT; a call with
            // finished false is ignored.
            override fun onFinished(finished: Boolean, view: PoolCountdownView) {
                if (finished) {
                    endWith(PoolOffer.EndReason.TIMEOUT)
                }
            }
        }
    }

    fun handleOfferResponse(offerResponse: PoolOffer.Response) {
        // Any response other than ACCEPTED, compared by identity, ends the offer as REJECTED.
        val endReason = if (offerResponse === PoolOffer.Response.ACCEPTED) {
            PoolOffer.EndReason.ACCEPTED
        } else {
            PoolOffer.EndReason.REJECTED
        }
        endWith(endReason)
    }

    fun showPickupEta(eta: Int) {
        // Zero means there is no ETA, so the arrival text keeps whatever the layout set; an ETA of
        // 5 is formatted in minutes and put into the inline arrival string.
        if (eta != 0) {
            textArrival.text = getString(
                R.string.matching_arrival_inline,
                StringResources.format(eta, StringResources.DurationUnit.MINS)
            )
        }
    }
}

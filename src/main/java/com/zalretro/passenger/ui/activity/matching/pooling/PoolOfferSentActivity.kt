/*
 * Screen shown after the user has sent a pool offer and is waiting for the answer. It shows the
 * match's name and avatar and runs a countdown. If the countdown finishes, or the screen is
 * dismissed before any outcome, it cancels the offer on the server. Every outcome, whether it
 * comes through onOfferEnded or from the cancel result, goes through showOfferStatus, whose
 * responded flag lets only the first one update the views and end the screen.
 */
package com.zalretro.passenger.ui.activity.matching.pooling

import android.widget.TextView
import com.zalretro.common.util.Dispatcher
import com.zalretro.common.util.hideKeyboard
import com.zalretro.common.view.base.LoadingHost
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.R
import com.zalretro.passenger.core.config.DebugSettings
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.core.model.pool.PoolOffer
import com.zalretro.passenger.controller.manager.booking.pool.PoolOfferCanceller
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferSendCancelRequest
import com.zalretro.passenger.ui.view.PoolCountdownView
import com.zalretro.passenger.util.concurrent.AppExecutors
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class PoolOfferSentActivity : PoolOfferActivity() {

    companion object Launcher {

        /**
         * Starts the screen for result with request code 5592; unlike the received-offer screen,
         * this host is not nullable.
         */
        fun launch(activity: LoadingHost, offer: PoolOffer?, match: MatchInfo?) {
            val offerData = OfferData(offer, match)
            activity.startActivityForResult(activity.createIntent(activity, PoolOfferSentActivity::class.java, offerData), 5592)
        }
    }

    /**
     * Set once the first outcome is shown; it blocks later outcomes and stops a dismissal from
     * sending a cancel after that.
     */
    private var responded: Boolean = false

    private val viewDescription: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.activity_offer_sent_cancel_warning)
    }

    private val cancelListener: PoolOfferSendCancelRequest.Listener = object : PoolOfferSendCancelRequest.Listener() {
        // A successful cancel is reported as TIMEOUT, not CANCELLED.
        override fun onSuccess(responseData: PoolOfferSendCancelRequest.ResponseData) {
            showOfferStatus(PoolOffer.EndReason.TIMEOUT)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            if (exception is ResponseErrorException) {
                val detail = exception.prebookError
                if (detail != null) {
                    // A 400 error with code 1008 is shown as CANCELLED and reported as handled by
                    // returning true. Every other failure also shows CANCELLED but returns true
                    // only when debug settings are off.
                    if (detail.error == 400 && detail.code == 1008) {
                        showOfferStatus(PoolOffer.EndReason.CANCELLED)
                        return true
                    }
                }
            }
            showOfferStatus(PoolOffer.EndReason.CANCELLED)
            return !DebugSettings.isDebugEnabled()
        }
    }

    override fun initViews() {
        super.initViews()
        offerData?.let { offerData ->
            offerData.match?.let { match ->
                nameView.text = match.firstName
                userView.setUser(match)
            }
        }
    }

    override fun getResultCode(): Int {
        return 377
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_offer_sent
    }

    override fun getTitleText(): String {
        return getString(R.string.title_activity_pool_offer_send)?:""
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_pool_offer_sent)
    }

    override fun onDismissRequested(confirmed: Boolean) {
        super.onDismissRequested(confirmed)
        if (!responded) {
            sendCancel()
            AnalyticsTracker.trackEvent(R.string.anl_event_pool_offer_cancel)
        }
    }

    private fun sendCancel() {
        // Stops the countdown first, then sends the cancel for the current offer, with the result
        // going to cancelListener.
        countdownView.cancel()
        PoolOfferCanceller(this, cancelListener).apply {
            this.send(offerData?.offer)
        }
    }

    override fun onOfferEnded(reason: PoolOffer.EndReason?) {
        showOfferStatus(reason)
    }

    override fun setupCountdown() {
        countdownView.delegate = object : PoolCountdownView.CountdownDelegate {
            override fun onFinished(finished: Boolean, view: PoolCountdownView) {
                if (finished) {
                    // An expired countdown cancels the offer on the server, and the screen then
                    // ends through cancelListener.
                    sendCancel()
                }
            }
        }
    }

    // Shows the outcome only once, then ends the offer
    private fun showOfferStatus(reason: PoolOffer.EndReason?) {
        if (!responded) {
            rootView.hideKeyboard()
            // Only ACCEPTED shows the accepted state; any other reason, null included, is treated
            // as a decline.
            if (reason === PoolOffer.EndReason.ACCEPTED) {
                countdownView.accept()
                nameView.text = getString(R.string.matching_offer_accepted)
            } else {
                AnalyticsTracker.trackEvent(R.string.anl_event_received_a_reject_for_pool_offer)
                countdownView.onCountdownEnded()
                nameView.text = getString(R.string.matching_offer_declined)
                if (reason === PoolOffer.EndReason.CANCELLED) {
                    viewDescription.text = ""
                }
            }
            responded = true
            // endWith is posted to the main thread instead of being called directly, so it runs
            // after this callback returns, once the status text is already set.
            Dispatcher.post(AppExecutors.mainThread()) { endWith(reason) }
        }
    }
}

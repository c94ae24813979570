/*
 * Base screen for an open pool offer. Subclasses supply the result code, the countdown setup and
 * the reaction to an ended offer. This class looks up the shared views, starts the countdown from
 * the offer's remaining time and polls the offer on a timer. A poll that reads ACCEPTED, REJECTED
 * or CANCELLED passes the matching reason to onOfferEnded. endWith is the single exit: it stops
 * the poll and finishes with the subclass's result code and the reason.
 */
package com.zalretro.passenger.ui.activity.matching.pooling

import android.view.View
import android.widget.TextView
import com.zalretro.common.util.TimerUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.booking.pool.GetPoolOfferRequest
import com.zalretro.passenger.core.model.pool.MatchInfo
import com.zalretro.passenger.core.model.pool.PoolOffer
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.view.PoolCountdownView
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView

/**
 * A pool offer waiting for an answer: the other passenger, the countdown, and the offer's state read
 * from the server until it ends. The screen reports how it ended as its result.
 */
abstract class PoolOfferActivity : FragmentHost() {

    /** The offer and the match it was made for. */
    class OfferData(val offer: PoolOffer?, val match: MatchInfo?)

    /**
     * Read anew from the arguments on every access. It is null when they hold no OfferData.
     */
    val offerData: OfferData?
        get() = readArguments() as? OfferData

    lateinit var nameView: TextView
    lateinit var userView: UserPhotoImageView
    lateinit var countdownView: PoolCountdownView

    val rootView: View
        get() = findViewById<View>(android.R.id.content)

    /**
     * The id returned by TimerUtils.start. It is stopped both in endWith and in onDestroy.
     */
    private var pollTimer = 0
    /**
     * Set by the first endWith, so later calls neither set the result again nor finish a second
     * time.
     */
    private var ended = false

    override val hasToolbar: Boolean
        get() = true

    override fun showsBackButton(): Boolean = true

    override fun getNavigationIconRes(): Int = R.drawable.icon_cancel_white_42

    override fun initViews() {
        nameView = findViewById<TextView>(R.id.activity_offer_name)
        userView = findViewById<UserPhotoImageView>(R.id.activity_offer_user)
        countdownView = findViewById<PoolCountdownView>(R.id.activity_offer_countdown)
        setupCountdown()
        // When the offer has no time left, the countdown is not started.
        offerData?.offer?.timeLeft?.let { countdownView.start(it) }
        // POLL_MS is passed as both timer values. The returned id is what is later stopped.
        pollTimer = TimerUtils.start(POLL_MS, POLL_MS) { pollOffer() }
    }

    /** The offer screens' layouts hold every view they look up. */
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onDestroy() {
        TimerUtils.stop(pollTimer)
        countdownView.cancel()
        super.onDestroy()
    }

    /** The code this screen reports its outcome with. */
    abstract fun getResultCode(): Int

    /** Sets the countdown's delegate. */
    abstract fun setupCountdown()

    /** The offer ended on the other side. */
    abstract fun onOfferEnded(reason: PoolOffer.EndReason?)

    /** The passenger dismissed the screen. */
    open fun onDismissRequested(confirmed: Boolean) {}

    override fun handleBack(fromBack: Boolean) {
        // Back always counts as a confirmed dismissal. With the default onDismissRequested it does
        // nothing, so the screen stays open.
        onDismissRequested(true)
    }

    fun endWith(reason: PoolOffer.EndReason?) {
        if (ended) return
        ended = true
        TimerUtils.stop(pollTimer)
        setResult(getResultCode(), createResultIntent(reason))
        finish()
    }

    private fun pollOffer() {
        GetPoolOfferRequest(this, GetPoolOfferRequest.Parameters(offerData?.offer?.id), object : GetPoolOfferRequest.Listener {
            override fun onSuccess(offer: PoolOffer?) {
                // Any other state, or no offer at all, returns from onSuccess and leaves the offer
                // open for the next poll.
                val reason = when (offer?.state) {
                    "ACCEPTED" -> PoolOffer.EndReason.ACCEPTED
                    "REJECTED" -> PoolOffer.EndReason.REJECTED
                    "CANCELLED" -> PoolOffer.EndReason.CANCELLED
                    else -> return
                }
                // Skipped once the screen has ended, because a poll sent before endWith can still
                // answer after it.
                if (!ended) onOfferEnded(reason)
            }
        }).send()
    }

    companion object {
        private const val POLL_MS = 2000L
    }
}

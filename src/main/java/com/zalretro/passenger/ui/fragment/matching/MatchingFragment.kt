/*
 * Runs the matching step. When the views are bound it requests matches for the current pickup and
 * drop-off, then builds one card per match into the classic frame or the pool list. Each card gets
 * a CardModel that supplies the activity, its data and a confirm action: booking the classic ride
 * or sending a pool offer. The fragment also acts as the cards' host and booking listener, so a
 * payment method change refreshes every card. Closing the step and booking both hide the stacked
 * fragment through the booking activity.
 */
package com.zalretro.passenger.ui.fragment.matching

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.booking.matching.MatchingRequest
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferSendRequest
import com.zalretro.passenger.controller.network.social.LinkFacebookRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.task.user.RetrieveProfileTask
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.core.model.pool.PoolOffer
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.model.model.feature.Feature
import com.zalretro.passenger.model.model.feature.PaymentType
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferSentActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.matching.MatchingTabView
import com.zalretro.passenger.ui.view.matching.card.ClassicCard
import com.zalretro.passenger.ui.view.matching.card.ClassicMatchingCard
import com.zalretro.passenger.ui.view.matching.card.PoolCard
import com.zalretro.passenger.ui.view.matching.data.ClassicMatchingData
import com.zalretro.passenger.ui.view.matching.data.MatchingData
import com.zalretro.passenger.ui.view.matching.data.MatchingInfo
import com.zalretro.passenger.ui.view.matching.data.PoolMatchingData
import com.zalretro.passenger.ui.view.matching.model.MatchingCardModel
import com.zalretro.passenger.util.FacebookHelper
import com.zalretro.passenger.util.SelectionStorage

/**
 * The matching step of a booking, stacked over the booking sheets: the classic choice, and the
 * passengers the server offers to share the ride with, one tab each. Confirming the classic card
 * books the ride; confirming a pool match sends it an offer.
 */
class MatchingFragment : BaseFragment(), MatchingCardModel.Host, MatchingCardModel.Booking, MatchingCardModel.BookingListener {

    private lateinit var tabs: MatchingTabView
    private lateinit var classicFrame: ViewGroup
    private lateinit var poolList: ViewGroup
    /**
     * Every card built by the last show, kept so payment changes reach them all.
     */
    private val cards = mutableListOf<ClassicMatchingCard<*, *>>()

    override val listener: MatchingCardModel.BookingListener
        get() = this

    override fun getLayoutResId(): Int = R.layout.fragment_matching

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)
        tabs = rootView.findViewById<MatchingTabView>(R.id.matching_tabs)!!
        classicFrame = rootView.findViewById<ViewGroup>(R.id.matching_classic_frame)!!
        poolList = rootView.findViewById<ViewGroup>(R.id.matching_pool_list)!!
        tabs.listener = object : MatchingTabView.OnSelectedListener {
            override fun onSelected(isLeft: Boolean) = showTab(isLeft)
        }
        rootView.findViewById<View>(R.id.matching_close)!!.setOnClickListener { closeStep() }
        // Loads as soon as the views exist.
        load()
    }

    private fun bookingActivity(): BookingActivity? = activity as? BookingActivity

    fun load() {
        // Outside a booking activity, or without a map fragment, pickup and drop-off are sent as
        // null.
        val state = bookingActivity()?.getMapFragment()?.bookingState
        MatchingRequest(activity, MatchingRequest.Parameters(state?.pickup, state?.dropoff), object : MatchingRequest.Listener {
            override fun onSuccess(data: MatchingRequest.ResponseData) {
                // The answer arrives later, so the view may be unbound by then; in that case the
                // data is dropped.
                if (isViewBound()) show(data)
            }
        }).send()
    }

    private fun show(data: MatchingRequest.ResponseData) {
        val info = MatchingInfo(data.paymentOnBoardAllowed)
        val time = bookingActivity()?.getMapFragment()?.bookingState?.futureRideTime
        // Paying online, the passenger's first method pays until another is picked.
        if (BookingConfiguration.paymentMethod == null && BookingConfiguration.paymentMethodType.let { it == null || it == PaymentType.ONLINE })
            // Saved only when no method is stored and the type is unset or online. With no stored
            // methods nothing is saved.
            PassengerStore.passenger.paymentMethods?.firstOrNull()?.let { SelectionStorage.save(it) }
        // Old cards and their views are removed first, so a reload, such as the one after linking
        // Facebook, replaces them instead of appending.
        cards.clear()
        classicFrame.removeAllViews()
        poolList.removeAllViews()
        // Without a classic offer the classic frame stays empty.
        data.classic?.let { classic ->
            val match = ClassicMatchingData(classic, info, time)
            cards.add(ClassicCard(inflateCard(classicFrame), CardModel(match) { book() }).apply { bind(match) })
        }
        data.matches.orEmpty().forEach { matchInfo ->
            val match = PoolMatchingData(matchInfo, info)
            // Each pool card's confirm passes its own match data to sendOffer.
            cards.add(PoolCard(inflateCard(poolList), CardModel(match) { sendOffer(it) }).apply { bind(match) })
        }
        // The empty note shows when matches is null or empty.
        ViewUtils.setVisible(rootView.findViewById<View>(R.id.matching_pool_empty)!!, data.matches.isNullOrEmpty())
        // Every load starts on the classic tab.
        showTab(true)
    }

    /**
     * Inflated with the parent but not attached, so layout params come from the parent; the view
     * is then added by hand.
     */
    private fun inflateCard(parent: ViewGroup): View =
            LayoutInflater.from(activity).inflate(R.layout.view_matching_card, parent, false).also { parent.addView(it) }

    private fun showTab(isLeft: Boolean) {
        // The tab indicator sits at 0 for the left tab and 1 for the right.
        tabs.percent = if (isLeft) 0f else 1f
        ViewUtils.setVisible(classicFrame, isLeft)
        ViewUtils.setVisible(rootView.findViewById<View>(R.id.matching_pool_frame)!!, !isLeft)
    }

    /** The classic choice is confirmed: the booking goes out as before the matching step. */
    private fun book() {
        val booking = bookingActivity() ?: return
        // Hidden with false here, while closing the step passes true.
        booking.stackedFragmentHandler.hide(false)
        // Without a map fragment or controller nothing is booked, though the step is already
        // hidden.
        booking.getMapFragment()?.controller?.book(RideType.CLASSIC)
    }

    private fun sendOffer(data: PoolMatchingData) {
        // The offer goes out for the match id. On success the sent screen opens with the server's
        // offer, which may be null, and the match.
        PoolOfferSendRequest(activity, PoolOfferSendRequest.Parameters(data.match.id), object : PoolOfferSendRequest.Listener {
            override fun onSuccess(offer: PoolOffer?) {
                bookingActivity()?.let { PoolOfferSentActivity.launch(it, offer, data.match) }
            }
        }).send()
    }

    private fun closeStep() {
        bookingActivity()?.stackedFragmentHandler?.hide(true)
    }

    override fun booking(): MatchingCardModel.Booking = this

    /**
     * Fixed answers for the cards: the action button may hide, selection is never locked, and no
     * feature is selected.
     */
    override fun canHideActionButton(): Boolean = true

    override fun isSelectionLocked(): Boolean = false

    override fun selectedFeature(): Feature? = null

    override fun onPaymentMethodSelected(method: PaymentMethod) {
        // The same method applies to every card, so each one rereads its payment state.
        cards.forEach { it.updatePaymentState() }
    }

    /** A card's side of the step: its data, and what its confirm does. */
    private inner class CardModel<T : MatchingData>(private val data: T, private val onConfirm: (T) -> Unit) : MatchingCardModel<T> {

        override fun activity(): Activity = this@MatchingFragment.activity

        override fun data(): T? = data

        override fun host(): MatchingCardModel.Host = this@MatchingFragment

        /**
         * Links Facebook, then fetches the profile again; each step continues only on success.
         */
        override fun linkFacebook() {
            FacebookHelper.linkAccount(activity, object : LinkFacebookRequest.Listener {
                override fun onSuccess(data: LinkFacebookRequest.ResponseData?) {
                    RetrieveProfileTask(activity, object : RetrieveProfileRequest.Listener {
                        // Reloading rebuilds every card from fresh matches.
                        override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) = load()
                    }).execute()
                }
            })
        }

        /**
         * Runs the action at once, on the calling thread.
         */
        override fun runAction(action: () -> Unit) = action()

        /**
         * Hands this card's own data to the action chosen in show.
         */
        override fun confirm() = onConfirm(data)

        override fun close() = closeStep()
    }
}

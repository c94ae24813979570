/*
 * Holds a map fragment and a sheet host, and swaps the map's controller whenever the journey phase
 * changes. While resumed, loadJourney polls the server every 8 seconds and posts a
 * JourneyUpdatedEvent, which EventBus brings back to onJourneyChanged; with no journey it also
 * looks for pool offers sent to the passenger. Sheet events arrive through EventBus only between
 * onStart and onStop. Results from the booking sheet, the cancel notice, payment adding and pool
 * offers all come back through onActivityResult.
 */
package com.zalretro.passenger.ui.activity.booking

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.zalretro.common.util.ArgumentReader
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.loader.booking.CancelJourneyDetailsLoader
import com.zalretro.passenger.controller.loader.booking.JourneyProgressLoader
import com.zalretro.passenger.controller.network.booking.GetCancelJourneyDetailsRequest
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.controller.network.booking.pool.GetReceivedPoolOffersRequest
import com.zalretro.passenger.controller.screen.booking.BookController
import com.zalretro.passenger.controller.screen.booking.DriverEnRouteController
import com.zalretro.passenger.controller.screen.booking.VotingController
import com.zalretro.passenger.controller.sender.booking.CancelJourneySender
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.core.event.BookingEvents
import com.zalretro.passenger.core.event.RideEvents
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.core.model.JourneyResponse
import com.zalretro.passenger.core.model.journey.JourneyPassengerGroup.CancelSide
import com.zalretro.passenger.core.model.pool.PoolOffer
import com.zalretro.passenger.core.model.pool.PoolOfferSettings
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.model.model.feature.BookingConfiguration
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.activity.help.HelpActivity
import com.zalretro.passenger.ui.activity.matching.pooling.PoolOfferReceivedActivity
import com.zalretro.passenger.ui.activity.notifier.NoShowActivity
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity
import com.zalretro.passenger.ui.activity.profile.ProfileActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.activity.rides.RidesActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.BookingMapFragment
import com.zalretro.passenger.ui.fragment.BookingSheetHostFragment
import com.zalretro.passenger.ui.fragment.BookingSheetHostFragment.Phase
import com.zalretro.passenger.ui.fragment.bottomsheet.BookingBookBottomFragment
import com.zalretro.passenger.ui.fragment.dialog.selection.PaymentSelectionDialog
import com.zalretro.passenger.ui.fragment.matching.MatchingFragment
import com.zalretro.passenger.ui.fragment.notifier.DriverCancelledFragment
import com.zalretro.passenger.ui.fragment.ridedetails.RideDetailsFragment
import com.zalretro.passenger.ui.view.SplytCustomMapView
import com.zalretro.passenger.util.shared.stack.StackedFragmentHandler
import de.greenrobot.event.EventBus

/**
 * The booking screen of a signed-in passenger: the map, and over it the sheets of the current
 * journey state. The state's controller handles the booking action, the menu and the voting.
 */
class BookingActivity : FragmentHost() {

    /** A sheet that moves out of the way while a bottom sheet shows. */
    interface BottomSheetListener {
        fun onBottomSheetHidden()
        fun onBottomSheetShown()
    }

    /**
     * addBottomSheetListener keeps each listener at most once.
     */
    private val bottomSheetListeners = mutableListOf<BottomSheetListener>()
    /**
     * Null until the first onJourneyChanged, so that first call always creates a controller.
     */
    private var controllerPhase: Phase? = null
    /**
     * Follows PoolSheetToggled events and decides between pool and classic when the action is
     * clicked.
     */
    private var poolSheetOpen = false
    /**
     * Bound to the main looper, so the poll runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val poll = Runnable { loadJourney() }
    /**
     * Ids of offers already launched, so each offer opens once per activity instance; once a null
     * id is added, later offers without an id are skipped too.
     */
    private val shownOffers = mutableSetOf<String?>()

    /** Stacks fragments over the sheets. */
    val stackedFragmentHandler by lazy { StackedFragmentHandler(this) }

    override val layoutId: Int
        get() = R.layout.activity_booking

    override val hasToolbar: Boolean
        get() = true

    /**
     * The title comes from the stacked fragment, else the top sheet, else the booking title.
     */
    override fun getTitleText(): String? =
            (stackedFragmentHandler.toolbarFragment ?: getSheetHost()?.getTopSheet())?.getTitle() ?: getString(R.string.booking_title)

    /**
     * The toolbar, back and the done action follow a stacked fragment while one shows.
     */
    override val currentFragment: BaseFragment?
        get() = stackedFragmentHandler.toolbarFragment ?: super.currentFragment

    /** Back closes a stacked fragment (the ride details, the matching step) first. */
    override fun handleBack(fromBack: Boolean) {
        if (stackedFragmentHandler.isShowing) stackedFragmentHandler.hide(true) else super.handleBack(fromBack)
    }

    override fun initViews() {
        // Runs from FragmentHost.onCreate, and restored fragments are reused after a recreation.
        // commitNow adds them at once, so onJourneyChanged below already finds the map.
        if (getMapFragment() == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, BookingMapFragment())
                    .add(R.id.booking_sheet_container, BookingSheetHostFragment())
                    .commitNow()
        }
        onJourneyChanged()
    }

    override fun onStart() {
        super.onStart()
        // onEvent methods receive events only while registered, between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        getMapFragment()?.controller?.onResume()
        // Each resume loads the journey at once and starts the poll again.
        loadJourney()
    }

    override fun onPause() {
        // Stops the pending poll; loadJourney only reschedules while active, so polling stays off
        // until the next resume.
        handler.removeCallbacks(poll)
        super.onPause()
    }

    override fun onStop() {
        getMapFragment()?.controller?.onStop()
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu comes from the current controller; a resource of 0 adds no items.
        getMapFragment()?.controller?.getMenuResource()?.takeIf { it != 0 }?.let { menuInflater.inflate(it, menu) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (getSheetHost()?.getBottomSheet() as? BookingBookBottomFragment)?.onActivityResult(requestCode, data)
        // Before this, the booking sheet, when shown, gets every result whatever its code. A
        // result code of 525 from the cancel notice sends the cancellation with no listener.
        if (requestCode == REQUEST_CANCEL && resultCode == 525) CancelJourneySender(this, null).send()
        // A method added from the matching card is offered at once, in the open payment dialog too.
        if (resultCode == PaymentAddActivity.RESULT_ADDED) reloadPassenger { success, _ ->
            if (success) (supportFragmentManager.findFragmentByTag(PaymentSelectionDialog.TAG) as? PaymentSelectionDialog)?.refresh()
            // Without a picked method the matching step loads again, and the first method pays.
            if (success && BookingConfiguration.paymentMethod == null)
                (fragmentManager.findFragmentById(R.id.booking_stack_container) as? MatchingFragment)?.load()
        }
        // Pool offer results are checked last, after any cancel or payment handling.
        onPoolOfferResult(requestCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Ride details open stacked over the sheets, so back closes them first.
            R.id.menu_ride_details -> stackedFragmentHandler.show(RideDetailsFragment.create(), true)
            R.id.menu_booking_profile -> startActivity(Intent(this, ProfileActivity::class.java))
            R.id.menu_booking_payment -> startActivity(Intent(this, PaymentListActivity::class.java))
            R.id.menu_booking_promo -> PromoCodeActivity.start(this, PromoCodeActivity.PromoCodeScreen.STATE_NONE)
            R.id.menu_booking_rides -> RidesActivity.start(this)
            R.id.menu_booking_prebooked -> RidesActivity.start(this, true)
            R.id.menu_booking_hints -> startActivity(HelpActivity.createHintsIntent(this))
            R.id.menu_booking_help -> startActivity(Intent(this, HelpActivity::class.java))
            R.id.menu_booking_about -> startActivity(Intent(this, AboutActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * An accepted sent offer (5592) books the pool ride, as the pool sheet does; an accepted received
     * offer (551) reloads the journey state. Other outcomes leave the screen as it is.
     */
    private fun onPoolOfferResult(requestCode: Int, data: Intent?) {
        if (requestCode != 5592 && requestCode != 551) return
        // Any end reason other than ACCEPTED changes nothing.
        if (ArgumentReader.read<PoolOffer.EndReason>(data) != PoolOffer.EndReason.ACCEPTED) return
        if (requestCode == 551) {
            loadJourney()
        } else {
            // The stacked step is hidden before booking, so it does not stay over the booked ride.
            stackedFragmentHandler.hide(false)
            getMapFragment()?.controller?.book(RideType.POOL)
        }
    }

    fun addBottomSheetListener(listener: BottomSheetListener) {
        if (listener !in bottomSheetListeners) bottomSheetListeners.add(listener)
    }

    fun removeBottomSheetListener(listener: BottomSheetListener) {
        bottomSheetListeners.remove(listener)
    }

    /**
     * Iterates over a copy, so a listener can remove itself during the call.
     */
    fun notifyBottomSheetShown() = bottomSheetListeners.toList().forEach { it.onBottomSheetShown() }

    fun notifyBottomSheetHidden() = bottomSheetListeners.toList().forEach { it.onBottomSheetHidden() }

    fun getMapFragment(): BookingMapFragment? = fragmentManager.findFragmentById(R.id.fragment_container) as? BookingMapFragment

    fun getSheetHost(): BookingSheetHostFragment? = fragmentManager.findFragmentById(R.id.booking_sheet_container) as? BookingSheetHostFragment

    fun getMapView(): SplytCustomMapView? = getMapFragment()?.mapView

    /**
     * Puts the controller and the sheets of the current journey state in place.
     */
    fun onJourneyChanged() {
        val map = getMapFragment() ?: return
        val phase = BookingSheetHostFragment.currentPhase()
        // Example: a change from BOOK to DRIVER_EN_ROUTE stops the BookController and installs a
        // DriverEnRouteController; an unchanged phase keeps the controller and only refreshes the
        // sheets, the map and the toolbar.
        if (phase != controllerPhase) {
            // The old controller is stopped before it is replaced, so it no longer drives the map.
            map.controller?.onStop()
            map.controller = when (phase) {
                Phase.BOOK -> BookController(this)
                Phase.DRIVER_EN_ROUTE -> DriverEnRouteController(this)
                Phase.ON_BOARD -> VotingController(this)
            }
            controllerPhase = phase
            // While paused, the new controller waits for onResume, which resumes whatever
            // controller is in place.
            if (isActive()) map.controller?.onResume()
            // Back in the booking phase, the toolbar is rebound without the back action, so the up
            // arrow follows the fragments again.
            if (phase == Phase.BOOK) setToolbar(findToolbar(), false)
        }
        getSheetHost()?.showSheets()
        // Only the booking phase shows the toolbar.
        findToolbar()?.visibility = if (phase == Phase.BOOK) View.VISIBLE else View.GONE
        map.refreshMap()
        updateToolbar()
        // Every journey change checks for a cancellation to report.
        showCancelledNotice()
    }

    /**
     * Tells the passenger that the driver cancelled the ride or reported a no-show; the ended ride
     * is then forgotten, so that it is told once.
     */
    private fun showCancelledNotice() {
        val journey = BaseFragment.JourneyStore.journey ?: return
        // Any other cancel side, or none, returns without touching the stored ride.
        when (journey.activeJourneyPassengerGroup?.cancelledBy) {
            CancelSide.DRIVER -> NotifierUserActivity.start(this, DriverCancelledFragment::class.java)
            CancelSide.NO_SHOW -> NoShowActivity.start(this, journey)
            else -> return
        }
        PassengerStore.passenger.current = null
    }

    /** The en-route sheet's cancel: the cancel fee is loaded, then the cancel notice opens. */
    fun onEvent(event: RideEvents.CancelRequested) {
        CancelJourneyDetailsLoader(this, object : GetCancelJourneyDetailsRequest.Listener {
            override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
                // If the journey is gone by the time the fee arrives, nothing opens.
                val journey = BaseFragment.JourneyStore.journey ?: return
                // The notice's result comes back to onActivityResult under REQUEST_CANCEL.
                startActivityForResult(NotifierUserActivity.createIntent(this@BookingActivity, journey, responseData.fee,
                        responseData.currencyCode), REQUEST_CANCEL)
            }
        }).load()
    }

    private fun loadJourney() {
        // Removing the pending poll first keeps a single one scheduled when resume, offers and the
        // poll itself all call this.
        handler.removeCallbacks(poll)
        JourneyProgressLoader(this, object : GetJourneyProgressRequest.Listener {
            override fun onSuccess(response: JourneyResponse) {
                // Subscribers, this activity included through onEvent, get the new journey; a null
                // journey is posted as well.
                EventBus.getDefault().post(JourneyUpdatedEvent(response.journey))
                if (response.journey == null) loadReceivedOffers()
            }

            // Every failure returns true; the next poll is scheduled regardless.
            override fun onFailure(e: NetworkException): Boolean = true
        }).load(false)
        // The next poll is timed from sending, not from the reply, and is scheduled only while the
        // screen is resumed.
        if (isActive()) handler.postDelayed(poll, POLL_MS)
    }

    /** A passenger without a ride may be offered a pool: the first pending offer not shown yet opens. */
    private fun loadReceivedOffers() {
        // When this flag is set, no offers are fetched.
        if (PoolOfferSettings.isPoolOfferReceivedChangeScreenDisable) return
        GetReceivedPoolOffersRequest(this, GetReceivedPoolOffersRequest.Parameters(), object : GetReceivedPoolOffersRequest.Listener {
            override fun onSuccess(offers: List<GetReceivedPoolOffersRequest.ReceivedOffer>) {
                // Example: with offer A already shown and offer B pending, B opens; if all offers
                // were shown, nothing happens.
                val received = offers.firstOrNull { it.offer?.id !in shownOffers } ?: return
                // The check comes before marking, so an offer that arrives while paused can still
                // open on a later poll.
                if (!isActive()) return
                shownOffers.add(received.offer?.id)
                PoolOfferReceivedActivity.launch(this@BookingActivity, received.offer, received.match)
            }
        }).send()
    }

    /**
     * Runs on every update even when the phase is the same, refreshing the sheets, the map and the
     * toolbar.
     */
    fun onEvent(event: JourneyUpdatedEvent) = onJourneyChanged()

    fun onEvent(event: RideEvents.PoolSheetToggled) {
        poolSheetOpen = event.isOpen
    }

    /**
     * The booking action: the open pool sheet books the pool option; without a journey the matching
     * step opens, whose classic card books classic.
     */
    fun onEvent(event: BookingEvents.ActionClicked) {
        val controller = getMapFragment()?.controller
        // Example: in the booking phase with the pool sheet closed, the matching step opens; with
        // the sheet open, the controller books POOL; in other phases it books CLASSIC unless the
        // pool sheet is open.
        if (controller is BookController && !poolSheetOpen) {
            stackedFragmentHandler.show(MatchingFragment(), true)
            return
        }
        controller?.book(if (poolSheetOpen) RideType.POOL else RideType.CLASSIC)
    }

    companion object {
        private const val POLL_MS = 8000L
        private const val REQUEST_CANCEL = 525

        fun start(context: Context?) {
            context ?: return
            // CLEAR_TOP closes activities above an existing BookingActivity in the task; a null
            // context starts nothing.
            context.startActivity(Intent(context, BookingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
    }
}

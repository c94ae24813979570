/*
 * Follows a booking's driver search by polling the journey progress every three seconds while the
 * screen is resumed and the search is on. The first lookup state other than SEARCHING ends the
 * search for good: polling stops, the registry lookup is cleared and a journey update is posted.
 * After that, FAILED adds the failure notice and any other state closes the screen. The mode is
 * read from the intent's StateProvider into a field, so every fragment holding stateProvider sees
 * a pool search that was turned classic from the menu.
 */
package com.zalretro.passenger.ui.activity.matching

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import com.zalretro.common.util.ArgumentReader
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.action.booking.pool.ConvertToClassicController
import com.zalretro.passenger.controller.loader.booking.JourneyProgressLoader
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.controller.network.booking.pool.PoolLookupConvertToClassicRequest
import com.zalretro.passenger.core.entity.ride.Ride
import com.zalretro.passenger.core.event.journey.JourneyUpdatedEvent
import com.zalretro.passenger.core.model.JourneyResponse
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.data.booking.lookup.DriverLookup
import com.zalretro.passenger.data.booking.lookup.LookupRegistry
import com.zalretro.passenger.data.store.PassengerStore
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.booking.search.SearchingFragment
import com.zalretro.passenger.ui.fragment.notifier.DriverSearchingFragment
import de.greenrobot.event.EventBus

/**
 * The driver search of a booking, in the booking's mode: it follows the journey until the dispatch
 * assigns a driver (and closes) or finds none (and shows the failure).
 */
class DriverSearchingActivity : FragmentHost() {

    enum class SearchMode { UNKNOWN, CLASSIC, POOL }

    /** What the search screens read about the search. */
    open class StateProvider(private val mode: SearchMode? = null) {
        open fun getSearchMode(): SearchMode? = mode
    }

    /**
     * The handler uses the main looper, so the poll runnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val poll = Runnable { loadJourney() }
    /**
     * Cleared only once, in onLookupChanged. From then on, resuming posts no poll and later
     * responses are ignored.
     */
    private var searching = true

    /**
     * Null until initViews reads it from the arguments. It stays null when the arguments hold no
     * StateProvider.
     */
    private var mode: SearchMode? = null

    /** The search mode as it stands now: a pool search may turn classic. */
    val stateProvider: StateProvider = object : StateProvider() {
        // Reads the field on every call instead of keeping a copy. That way the switch to CLASSIC
        // in onOptionsItemSelected reaches the search fragments without handing them a new
        // provider.
        override fun getSearchMode(): SearchMode? = mode
    }

    override val hasToolbar: Boolean
        get() = true

    override fun initViews() {
        mode = (readArguments() as? StateProvider)?.getSearchMode()
        // A fresh driver lookup for the current passenger's active group. It is replaced on every
        // initViews and set to null when the search ends.
        LookupRegistry.driverLookup = DriverLookup(PassengerStore.passenger.current?.activeJourneyPassengerGroup)
        // Skipped when the container already holds a fragment, as after recreation, so the search
        // screen is not added twice.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) showFragment(SearchingFragment.newInstance(stateProvider))
    }

    override fun onResume() {
        super.onResume()
        // The first poll comes POLL_MS after resuming. onPause removes it, so no load starts while
        // the screen is in the background.
        if (searching) handler.postDelayed(poll, POLL_MS)
    }

    override fun onPause() {
        handler.removeCallbacks(poll)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The convert option is offered only for a pool search that is still running.
        if (searching && stateProvider.getSearchMode() == SearchMode.POOL) {
            menu?.add(Menu.NONE, R.id.menu_convert_to_classic, Menu.NONE, R.string.booking_searching_convert_to_classic)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_convert_to_classic) return super.onOptionsItemSelected(item)
        // The conversion reuses the selected parameters of the current active group.
        val ride = Ride(PassengerStore.passenger.current?.activeJourneyPassengerGroup?.configuration?.selectedParams)
        ConvertToClassicController(this, object : PoolLookupConvertToClassicRequest.Listener {
            override fun onSuccess(responseData: PoolLookupConvertToClassicRequest.ResponseData) {
                // Only the local mode changes here. The shown fragment redraws from stateProvider
                // and the toolbar is updated.
                mode = SearchMode.CLASSIC
                (fragmentManager.findFragmentById(R.id.fragment_container) as? BaseFragment)?.refreshViews()
                updateToolbar()
            }
        }).requestClassicLookup(ride)
        return true
    }

    private fun loadJourney() {
        JourneyProgressLoader(this, object : GetJourneyProgressRequest.Listener {
            override fun onSuccess(response: JourneyResponse) {
                onLookupChanged(response.journey?.lookupState)
            }

            override fun onFailure(e: NetworkException): Boolean = true
        }).load(false)
        // The next poll is queued right away, not after the response, so loads go out every
        // POLL_MS however long each one takes.
        handler.postDelayed(poll, POLL_MS)
    }

    /** A driver closes the search; no driver shows the failure. */
    private fun onLookupChanged(state: Journey.LookupState?) {
        // A null state also passes this check, so a response without a journey ends the search and
        // closes the screen.
        if (!searching || state == Journey.LookupState.SEARCHING) return
        searching = false
        // Removes the poll that loadJourney has already queued, so no further load follows the
        // end.
        handler.removeCallbacks(poll)
        LookupRegistry.driverLookup = null
        EventBus.getDefault().post(JourneyUpdatedEvent(PassengerStore.passenger.current))
        if (state == Journey.LookupState.FAILED) {
            // Shown over the search, whose circles stop once this screen is gone.
            val fragment = DriverSearchingFragment()
            fragment.setData(stateProvider)
            // State loss is allowed because the response can arrive after the state was saved.
            // Executing the pending transactions adds the fragment before updateToolbar runs.
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
            updateToolbar()
        } else {
            finish()
        }
    }

    companion object {
        /**
         * Three seconds between journey progress loads.
         */
        private const val POLL_MS = 3000L

        fun start(context: Context, mode: SearchMode) {
            context.startActivity(Intent(context, DriverSearchingActivity::class.java)
                    .also { ArgumentReader.putArguments(it, StateProvider(mode)) })
        }
    }
}

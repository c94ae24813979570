/*
 * Lists past rides page by page and opens the tapped one in the ride detail screen. The superclass
 * asks for pages through loadPage, which sends a HistoryRequest. The request's shared listener
 * hands the received history, or null on failure, to onItemsLoaded. Clicks arrive through the
 * adapter's item callback and open a ride only when the list is idle and the click matches the
 * holder's bound item.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.adapter.history.HistoryAdapter
import com.zalretro.passenger.controller.adapter.history.HistoryViewHolder
import com.zalretro.passenger.controller.adapter.history.PagedAdapter
import com.zalretro.passenger.controller.data.rides.HistoryRequest
import com.zalretro.passenger.controller.network.rides.GetJourneyHistoryRequest
import com.zalretro.passenger.model.entity.journey.Journey2
import com.zalretro.passenger.ui.activity.rides.RidesActivity
import com.zalretro.passenger.ui.view.ZeroView
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

internal class RideHistoryListFragment : RideListFragment<Journey2>() {
    /**
     * Clicks are ignored while a page loads, on holders without an item, and when the clicked
     * position no longer equals the holder's bound position; the ride opens only when the host is
     * a RidesActivity, which then also triggers onItemOpened.
     */
    private val itemClickListener = object : PagedAdapter.ItemClickCallback<Journey2> {
        override fun onItemClick(position: Int, holder: HistoryViewHolder<Journey2>) {
            val journey: Journey2? = holder.getItem()
            if (!isLoading() && journey != null) {
                if (position == holder.boundPosition()) {// valid item clicked
                    if (activity is RidesActivity) {
                        (activity as RidesActivity).showRideDetail(journey)
                        onItemOpened()
                    }
                }
            }
        }
    }

    override val adapter: PagedAdapter<*, Journey2> get() {
        return this.historyAdapter
    }

    /**
     * Built from itemClickListener, which is declared above and is therefore already initialized.
     */
    protected val historyAdapter: HistoryAdapter = HistoryAdapter(itemClickListener)

    private val requestListener =
        object : GetJourneyHistoryRequest.Listener() {
            override fun onSuccess(responseData: GetJourneyHistoryRequest.ResponseData) {
                onItemsLoaded(responseData.history)
            }

            override fun onFailure(e: NetworkException?): Boolean {
                // Passing null tells the list that loading ended without items, and the return
                // value is left to the superclass.
                onItemsLoaded(null)
                return super.onFailure(e)
            }
        }

    override fun loadPage(offset: Int, limit: Int) {
        // Each page gets a new request, and all requests share requestListener.
        val request = HistoryRequest(activity, requestListener)
        request.load(offset, limit)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen(R.string.anl_screen_history_view)
    }

    override fun configureEmptyView(emptyView: ZeroView) {
        emptyView.setImage(R.drawable.zero_ride_history)
        emptyView.setTitle(R.string.zero_ride_history)
    }


}

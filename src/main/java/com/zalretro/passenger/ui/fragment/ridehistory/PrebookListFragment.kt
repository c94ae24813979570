/*
 * Lists the passenger's prebooked journeys and lets a row be cancelled after the user confirms.
 * Loading goes through RideListFragment: loadPage starts PrebookGetListTask, and summaryCallback
 * passes the list, or null on failure, to onItemsLoaded. A cancel click opens
 * ConfirmDialogFragment. On confirm, PrebookCancelTask runs with cancelCallback, which removes the
 * row on success or clears and reloads the list on failure.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.controller.adapter.history.HistoryViewHolder
import com.zalretro.passenger.controller.adapter.history.ItemAdapter
import com.zalretro.passenger.controller.adapter.history.PagedAdapter
import com.zalretro.passenger.controller.task.rides.prebook.PrebookCancelTask
import com.zalretro.passenger.controller.task.rides.prebook.PrebookGetListTask
import com.zalretro.passenger.controller.network.rides.prebook.PrebookCancelRequest
import com.zalretro.passenger.controller.network.rides.prebook.PrebookGetListRequest
import com.zalretro.passenger.ui.fragment.dialog.ConfirmDialogFragment
import com.zalretro.passenger.ui.view.ZeroView
import com.zalretro.passenger.util.Messenger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class PrebookListFragment : RideListFragment<Journey>()
{
	// region fields

	private val itemClickListener = object : PagedAdapter.ItemClickCallback<Journey>
	{
		override fun onItemClick(position: Int, holder: HistoryViewHolder<Journey>)
		{
			val item = holder.getItem()

			// Clicks are ignored while a load is running or when the holder has no item bound.
			if (!this@PrebookListFragment.isLoading() && item != null)
			{
				// The click position is compared with the holder's action values to tell a cancel
				// click from a select click.
				if (position == holder.getCancelAction())
				{
					val journey = holder.getItem()
					val id = journey?.id

					// A journey without an id cannot be cancelled, so an error is reported instead
					// of opening the dialog.
					if (id != null)
					{
						this@PrebookListFragment.confirmCancel(id)
					}
					else
					{
						Messenger.reportError()
					}
				}
				else if (position == holder.getSelectAction())
				{
				}
			}
		}
	}

	private val itemAdapter: ItemAdapter = ItemAdapter(itemClickListener)

	// endregion

	// region overrides

	override val adapter: PagedAdapter<*, Journey>
		get() = itemAdapter

	override fun onResume()
	{
		super.onResume()

		AnalyticsTracker.trackScreen(R.string.anl_screen_history_view)
	}

	override fun onItemsLoaded(items: List<Journey>?)
	{
		super.onItemsLoaded(items)

		// Setting empty after every load, even a non-empty one, stops the base scroll listener
		// from requesting further pages.
		this.empty = true
	}

	// endregion

	// region utility

	override fun loadPage(offset: Int, limit: Int)
	{
		PrebookGetListTask(this.activity, summaryCallback).execute()
	}

	override fun configureEmptyView(view: ZeroView)
	{
		view.setImage(R.drawable.zero_ride_future)
		view.setTitle(R.string.zero_ride_future)
	}

	private fun reloadList()
	{
		// Clearing first makes loadNextPage compute offset 0 from the now-empty adapter.
		this.itemAdapter.clear()
		this.loadNextPage()
	}

	// endregion

	// region listeners

	private val summaryCallback = object : PrebookGetListTask.Callback()
	{
		override fun onSuccess(responseData: PrebookGetListRequest.ResponseData)
		{
			this@PrebookListFragment.onItemsLoaded(responseData.list)
		}

		override fun onFailure(e: NetworkException?): Boolean
		{
			this@PrebookListFragment.onItemsLoaded(null)

			return super.onFailure(e)
		}
	}

	private val cancelCallback = object : PrebookCancelTask.Callback()
	{
		override fun onSuccess(rideId: String, responseData: PrebookCancelRequest.ResponseData)
		{
			// Only the cancelled row is removed; updateViews then refreshes the progress and empty
			// views.
			this@PrebookListFragment.itemAdapter.removeItem(rideId)

			this@PrebookListFragment.updateViews()
		}

		override fun onFailure(e: NetworkException?): Boolean
		{
			Messenger.reportError()

			// A failed cancel rebuilds the list with a fresh load rather than guessing which rows
			// are still valid.
			this@PrebookListFragment.reloadList()

			return super.onFailure(e)
		}
	}

	private fun confirmCancel(rideId: String)
	{
		// The cancel task runs only when the dialog reports true; a refusal does nothing.
		val fragment = ConfirmDialogFragment.newInstance { confirm: Boolean ->
			if (confirm)
			{
				PrebookCancelTask(this@PrebookListFragment.activity, this@PrebookListFragment.cancelCallback).cancel(rideId)
			}
		}

		fragment.show(this.fragmentManager, ConfirmDialogFragment.Type.PREBOOK_CANCEL.toString())
	}

	// endregion
}

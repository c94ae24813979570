/*
 * Forms the base for paged ride lists: subclasses supply the adapter, the page request and the
 * empty-view setup. loadNextPage sets the loading flag and calls loadPage with the current item
 * count as offset. The subclass must answer through onItemsLoaded, which clears the flag, appends
 * items and refreshes views. A scroll listener asks for the next page near the end of the list
 * unless a load is running or the last result was empty.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.adapter.history.PagedAdapter
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.ZeroView

abstract class RideListFragment<T> : BaseFragment()
{
	private var loading = false
	/**
	 * Becomes true when a load returns an empty list; while true, scrolling requests no more
	 * pages.
	 */
	protected var empty = false

	private val pageSize = 50
	private val loadMoreThreshold = 5

	/**
	 * Looked up on first use, which must come after rootView exists. The lazy has no locking, so
	 * it is meant for main-thread use only.
	 */
	private val progressView: View by lazy(LazyThreadSafetyMode.NONE) {
		this.rootView.findViewById<View>(R.id.fragment_ride_progress)!!
	}
	private val emptyView: ZeroView by lazy(LazyThreadSafetyMode.NONE) {
		this.rootView.findViewById<ZeroView>(R.id.fragment_ride_zero)!!
	}

	protected abstract val adapter: PagedAdapter<*, T>

	override fun getLayoutResId(): Int = R.layout.fragment_ride_history

	override fun onActivityCreated(savedInstanceState: Bundle?)
	{
		super.onActivityCreated(savedInstanceState)

		// The first page is requested once the activity is created.
		this.loadNextPage()
	}

	override fun setUpViews(savedInstanceState: Bundle?)
	{
		super.setUpViews(savedInstanceState)

		val recycler = this.findView<RecyclerView>(R.id.fragment_ride_recycler)!!
		val layoutManager = LinearLayoutManager(this.activity)

		recycler.layoutManager = layoutManager
		recycler.adapter = this.adapter
		recycler.setHasFixedSize(true)

		recycler.addOnScrollListener(object : RecyclerView.OnScrollListener()
		{
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
			{
				if (!this@RideListFragment.loading)
				{
					if (!this@RideListFragment.empty)
					{
						val total = layoutManager.itemCount
						val last = layoutManager.findLastVisibleItemPosition()

						// Loads when the last visible position is within the final four. For
						// example, with total 100, last 96 gives 101 > 100 and loads, while last
						// 95 gives exactly 100 and does not.
						if (last + loadMoreThreshold > total)
						{
							loadNextPage()
						}
					}
				}
			}
		})

		this.emptyView.setButtonTitle(R.string.matching_action_order)
		this.emptyView.setOnClickListener { this.activity.onBackPressed() }

		this.configureEmptyView(this.emptyView)
	}

	override fun updateViews()
	{
		super.updateViews()

		ViewUtils.setVisible(this.progressView, this.loading)
		// The empty view shows only when the last result was empty and the adapter holds no rows.
		ViewUtils.setVisible(this.emptyView, this.empty && this.adapter.getItemCount() == 0)
	}

	protected fun loadNextPage()
	{
		this.loading = true
		// Progress is shown directly here because updateViews is not called until the load ends.
		this.progressView.visibility = View.VISIBLE

		// After 50 rows, for example, this asks for offset 50 and limit 50.
		this.loadPage(this.adapter.getItemCount(), this.pageSize)
	}

	protected abstract fun loadPage(offset: Int, limit: Int)

	protected abstract fun configureEmptyView(zeroView: ZeroView)

	protected fun isLoading(): Boolean = loading

	/**
	 * Called after a row opened its detail.
	 */
	protected open fun onItemOpened() {}

	protected open fun onItemsLoaded(items: List<T>?)
	{
		this.loading = false

		// A null result, used for failures, clears loading but leaves empty and the rows
		// unchanged, so a later scroll can retry.
		if (items != null)
		{
			this.empty = items.isEmpty()

			if (!this.empty)
			{
				this.adapter.addItems(items)
			}
		}

		this.updateViews()
	}
}

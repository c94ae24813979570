/*
 * Fills an expandable wrapper with two help hints, fare calculation and then usage hints, each
 * pairing a title string, a layout and a HintType. It records a screen view on each resume.
 */
package com.zalretro.passenger.ui.fragment.help

import android.os.Bundle
import android.view.View
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.ExpandableViewWrapper
import com.zalretro.passenger.ui.view.HintsView
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class HintsFragment : BaseFragment() {

	override fun onViewCreated(savedInstanceState: Bundle?) {
		super.onViewCreated(savedInstanceState)

		// as? gives null if the view is another type, and then setItems is skipped.
		val wrapper = rootView.findViewById<View>(R.id.fragment_hint_expandable_wrapper) as? ExpandableViewWrapper
		wrapper?.setItems(createHintItems())
	}

	private fun createHintItems(): List<HintsView.HintItem> {
		val items = ArrayList<HintsView.HintItem>()
		// The list order is the order passed to setItems: fare first, then usage hints.
		items.add(HintsView.HintItem(R.string.help_hints_fare_title, R.layout.view_help_fare_calculation, HintsView.HintType.FARE))
		items.add(HintsView.HintItem(R.string.help_hints_use_title, R.layout.view_help_hints, HintsView.HintType.HINTS))
		return items
	}

	override fun onResume() {
		super.onResume()

		AnalyticsTracker.trackScreen(R.string.anl_screen_app_hints)
	}

	override fun hasHomeButton(): Boolean {
		return true
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_hint
	}

	override fun getTitle(): String {
		return getString(R.string.help_hints_title).orEmpty()
	}

	override fun hasToolbar(): Boolean {
		return true
	}
}

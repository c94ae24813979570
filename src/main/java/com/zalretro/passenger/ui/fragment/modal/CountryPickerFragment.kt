/*
 * Lets the user pick a country from the currency registry's list and returns the choice to the
 * hosting activity as an OK result. onCreate reads the arguments, and onContentViewCreated fills
 * the list and builds the adapter. The options menu then attaches a search view whose filter
 * narrows that same list. The filter's callback uses countries and countryAdapter, so searching
 * depends on the content view having been set up first.
 */
package com.zalretro.passenger.ui.fragment.modal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import com.zalretro.common.util.Arguments
import com.zalretro.common.util.onSizeChanged
import com.zalretro.passenger.R
import com.zalretro.passenger.config.locale.Defaults
import com.zalretro.passenger.data.model.Country
import com.zalretro.passenger.data.store.CurrencyRegistryHolder
import com.zalretro.passenger.controller.adapter.country.CountryAdapter
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.registration.ItemFilter
import com.zalretro.passenger.ui.view.toolbar.SplytSearchView
import com.zalretro.passenger.util.Logger

class CountryPickerFragment : BaseFragment(), CountryAdapter.Listener {
  /**
   * Full, unfiltered list, filled once from the registry; the adapter is built on it and the
   * filter reads it back through allItems().
   */
  private val countries = ArrayList<Country>()
  private lateinit var searchView: SplytSearchView
  private lateinit var recyclerView: RecyclerView
  private lateinit var data: CountryPickerActivity.Data
  private lateinit var countryAdapter: CountryAdapter

  private val filterListener = object : ItemFilter.Callback<Country>() {
    override fun asText(item: Country): String {
      // The filter matches against the name with double quotes removed, or an empty string when
      // the name is null.
      val name = item.name
      if (name != null) {
        return name.replace("\"", "")
      } else {
        return ""
      }
    }

    override fun publish(constraint: CharSequence, items: List<Country>) {
      // Shows only the countries the filter matched.
      countryAdapter.updateItems(items)
    }

    override fun allItems(): List<Country> {
      return countries
    }
  }

  private val countryFilter = object : ItemFilter<Country>(filterListener) {
  }

  override fun getTitle(): String
    = getString(R.string.country_picker_title)

  override fun getLayoutResId(): Int
    = R.layout.fragment_recycler_only

  override fun onCreate(savedInstanceState: Bundle?) {
    // Fall back to a fresh instance when the arguments carry no data
    val defaultData = CountryPickerActivity.Data::class.java.newInstance()
    var argumentData: Any? = Arguments.read(arguments) ?: defaultData
    if (argumentData == null) {
      Logger.error("Data was null")
      onDataMissing()
      argumentData = CountryPickerActivity.Data::class.java.newInstance()
    }
    data = argumentData as CountryPickerActivity.Data
    super.onCreate(savedInstanceState)
    // Without this, onCreateOptionsMenu is not called and the search view is never set up.
    setHasOptionsMenu(true)
  }

  override fun onContentViewCreated(savedInstanceState: Bundle?) {
    super.onContentViewCreated(savedInstanceState)
    recyclerView = findRecyclerView(R.id.recycler_view)!!
    // A null registry list leaves countries empty, so there is nothing to pick.
    val registryCountries = CurrencyRegistryHolder.get().countries
    if (registryCountries != null) {
      countries.addAll(registryCountries)
    }
    var selectedCountry = data.selectedCountry
    // A default country is preselected only when none was passed in and the data allows defaults.
    if (selectedCountry == null && data.defaultAllowed) {
      selectedCountry = Defaults.defaultCountry()
    }
    countryAdapter = CountryAdapter(this, activity, countries,
        R.layout.view_country_picker_flag_item)
    val layoutManager = LinearLayoutManager(activity)
    recyclerView.adapter = countryAdapter
    recyclerView.layoutManager = layoutManager
    // Scroll to the selected country once the list has been laid out
    recyclerView.onSizeChanged { width: Int, height: Int ->
      selectedCountry?.let { scrollToCountry(it) }
      true
    }
  }

  private fun scrollToCountry(country: Country) {
    // The position is found by equality against the registry list, and the row is then scrolled to
    // the top with no offset.
    val index = countries.indexOf(country)
    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
    layoutManager?.scrollToPositionWithOffset(index, 0)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.menu_contry_search, menu)
    // The search item's action view is cast straight to SplytSearchView, so the menu resource must
    // declare that view class.
    setupSearchView(MenuItemCompat.getActionView(menu.findItem(R.id.menu_search)) as SplytSearchView)
  }

  private fun setupSearchView(searchView: SplytSearchView) {
    this.searchView = searchView
    this.searchView.setTextFilter(countryFilter)
  }

  /**
   * Wraps the tapped country in a result, stores it in the intent and finishes with RESULT_OK so
   * the caller receives it.
   */
  override fun onCountryPicked(country: Country) {
    val result = CountryPickerActivity.CountryPickerResult(country)
    val intent = Intent()
    Arguments.write(intent, result)
    activity.setResult(Activity.RESULT_OK, intent)
    activity.finish()
  }

}

/*
 * Opens the country picker fragment with a Data object. The Data comes either straight from the
 * intent or from the old Args form, which is turned into Data with the default allowed. The open
 * helper starts the screen for a result from a fragment, with the given country preselected.
 */
package com.zalretro.passenger.ui.activity.modal

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.data.model.Country
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.modal.CountryPickerFragment

/**
 * Picks a country; the result intent carries a [CountryPickerResult].
 */
class CountryPickerActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val showBackButtonIfTopLevelScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val args = readArguments()
            // Args wins when present. An argument that is missing or of another type leaves data
            // null, and the fragment gets null.
            val data = (args as? Args)?.let { Data(it.country, true) } ?: args as? Data
            showFragment(CountryPickerFragment().apply { setData(data) })
        }
    }

    /**
     * The preselected country and the defaultAllowed flag the fragment reads. Both keep their
     * defaults when not passed.
     */
    class Data(var selectedCountry: Country? = null, var defaultAllowed: Boolean = false)

    class CountryPickerResult(val country: Country?)

    /** The old form's intent data. */
    class Args {
        var country: Country? = null
        private var mode: Mode? = null

        fun setMode(mode: Mode) {
            this.mode = mode
        }
    }

    /** Rows with dialling codes, the only rows there are. */
    enum class Mode { COUNTRY_DIAL_CODE }

    companion object {
        fun open(fragment: Fragment, requestCode: Int, selected: Country?) {
            val intent = Intent(fragment.activity, CountryPickerActivity::class.java)
            // Always allows the default, matching what the old Args form converts to.
            ArgumentReader.putArguments(intent, Data(selected, true))
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}

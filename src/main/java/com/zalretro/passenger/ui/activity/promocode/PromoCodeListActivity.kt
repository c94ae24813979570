/*
 * Shows either a list of promo codes or the free-rides screen, chosen by a PromoCodeListScreen
 * value in the intent. start prepares the intent through ViewUtils and stores the state and codes
 * as arguments. onCreate reads them into data and showScreen builds the matching fragment. Later
 * intents are passed to the list fragment when it is the one shown.
 */
package com.zalretro.passenger.ui.activity.promocode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.model.promocode.PromoCode
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.promo.FreeRidesFragment
import com.zalretro.passenger.ui.fragment.promo.PromoCodeListFragment

class PromoCodeListActivity : FragmentHost() {

    /**
     * Set only when onCreate finds arguments; the list state reads it, so showScreen with that
     * state needs onCreate to have set it first.
     */
    private lateinit var data: PromoCodeListActivity.PromoCodeListExtras

    override val layoutId: Int
        get() = R.layout.activity_generic_fragment_toolbar

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    override val toolbarBackgroundColor: Int
        get() = R.color.address_search_statusbar

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val extra: PromoCodeListActivity.PromoCodeListExtras? = readArguments() as PromoCodeListActivity.PromoCodeListExtras?
        if (extra == null) {
            return
        }

        this.data = extra
        this.showScreen(this.data.state)
    }

    fun showScreen(state: PromoCodeListScreen) {
        // Each call builds a new fragment and shows it with default options.
        this.showFragment(this.createScreen(state))
    }

    private fun createScreen(state: PromoCodeListScreen): BaseFragment {
        return when (state) {
            PromoCodeListScreen.STATE_LIST_OF_CODES -> {
                val args = PromoCodeListFragment.PromoCodeListArgs()
                // The codes are copied into the fragment's arguments, so three stored codes give a
                // list of three and an empty list gives none.
                args.promoCodes.addAll(data.promoCodesAsList)
                val fragment = PromoCodeListFragment()
                fragment.setData(args)
                fragment
            }
            // The free-rides screen takes no data from the arguments.
            PromoCodeListScreen.STATE_GET_FREE_RIDES -> FreeRidesFragment()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this newest intent.
        this.setIntent(intent)
        // The as? cast gives null when the free-rides fragment or no fragment is shown, so only
        // the list fragment receives the intent.
        val f = this.fragmentManager.findFragmentById(com.zalretro.common.R.id.fragment_container) as? PromoCodeListFragment
        if (f != null) {
            f.onNewIntent(intent)
        }
    }

    companion object {
        /**
         * listOfCodes defaults to empty, which suits the free-rides state.
         */
        fun start(context: Context, state: PromoCodeListScreen, listOfCodes: List<PromoCode> = emptyList()) {
            val intent = ViewUtils.prepareIntent(Intent(context, PromoCodeListActivity::class.java))
            ArgumentReader.putArguments(intent, PromoCodeListExtras(state, listOfCodes))
            context.startActivity(intent)
        }
    }

    private class PromoCodeListExtras(val state: PromoCodeListActivity.PromoCodeListScreen, codes: List<PromoCode>) {
        /**
         * Keeps the list passed in as given, without copying it.
         */
        val promoCodesAsList: List<PromoCode> = codes
    }

    enum class PromoCodeListScreen {
        STATE_LIST_OF_CODES,
        STATE_GET_FREE_RIDES
    }
}

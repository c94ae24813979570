/*
 * Opens the promo code flow for the screen packed into its intent. start stores a PromoCodeScreen
 * as arguments, and onCreate reads them back and passes the state to showScreen. STATE_NONE and
 * STATE_ADD_CODE are shown as fragments here, while STATE_LIST_OF_CODES and STATE_RIDES are
 * forwarded to PromoCodeListActivity.
 */
package com.zalretro.passenger.ui.activity.promocode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.model.promocode.PromoCode
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.FragmentOptions
import com.zalretro.passenger.ui.fragment.promo.AddPromoCodeFragment
import com.zalretro.passenger.ui.fragment.promo.PromoCodeFragment

class PromoCodeActivity : FragmentHost() {
    private var extras: PromoCodeActivity.PromoCodeExtras? = null

    override val layoutId: Int
        get() = R.layout.activity_generic_fragment_toolbar

    override val hasToolbar: Boolean
        get() = true

    override val initToolbarAsBackAction: Boolean
        get() = true

    override fun onCreate(bundle: Bundle?) {
        // Read before the base onCreate; with no arguments the state is null and showScreen shows
        // nothing.
        this.extras = readArguments() as PromoCodeExtras?
        super.onCreate(bundle)
        this.showScreen(this.extras?.state)
    }

    fun showScreen(state: PromoCodeScreen?, promoCodes: List<PromoCode>? = null) {
        when (state) {
            // Each call shows a new fragment instance with default options.
            PromoCodeScreen.STATE_NONE -> showFragment(PromoCodeFragment(), FragmentOptions())
            PromoCodeScreen.STATE_ADD_CODE -> showFragment(AddPromoCodeFragment(), FragmentOptions())
            PromoCodeScreen.STATE_LIST_OF_CODES -> {
                // The list opens in its own activity and this one finishes, so Back from the list
                // skips this screen; a null list is passed as empty.
                PromoCodeListActivity.start(
                    this,
                    PromoCodeListActivity.PromoCodeListScreen.STATE_LIST_OF_CODES,
                    promoCodes ?: emptyList()
                )
                finish()
            }
            // This activity is not finished here, so Back from the free-rides screen returns to
            // it.
            PromoCodeScreen.STATE_RIDES -> PromoCodeListActivity.start(
                this,
                PromoCodeListActivity.PromoCodeListScreen.STATE_GET_FREE_RIDES
            )
            null -> {
            }
        }
    }

    companion object {
        fun start(context: Context, state: PromoCodeScreen) {
            val intent = Intent(context, PromoCodeActivity::class.java)
            ArgumentReader.putArguments(intent, PromoCodeExtras(state))
            context.startActivity(intent)
        }
    }

    /**
     * Defaults to STATE_NONE when no state is given.
     */
    private class PromoCodeExtras(val state: PromoCodeScreen = PromoCodeScreen.STATE_NONE)

    enum class PromoCodeScreen {
        STATE_NONE,
        STATE_ADD_CODE,
        STATE_LIST_OF_CODES,
        STATE_RIDES
    }

}

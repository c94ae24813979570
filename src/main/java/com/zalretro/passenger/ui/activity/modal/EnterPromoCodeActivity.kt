/*
 * Shows the promo code fragment with whatever arguments the intent carries. createIntent packs the
 * starting code and the submit flag into a Data object for it.
 */
package com.zalretro.passenger.ui.activity.modal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.modal.EnterPromoCodeFragment

/**
 * A modal that takes a promo code: it submits it, or hands it back as the result.
 */
class EnterPromoCodeActivity : FragmentHost() {

    override val hasToolbar: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // The arguments are passed on as read, without a type check, so an intent not built by
            // createIntent gives the fragment null or other data.
            showFragment(EnterPromoCodeFragment().apply { setData(readArguments()) })
        }
    }

    /**
     * isSubmitRequired chooses between submitting the code and handing it back as the result.
     * promoCode is the code to start with.
     */
    class Data(var isSubmitRequired: Boolean = false, var promoCode: String? = null)

    class PromoCodeResult(val promoCode: String?)

    companion object {
        fun createIntent(context: Context?, promoCode: String?, isSubmitRequired: Boolean): Intent =
                Intent(context, EnterPromoCodeActivity::class.java)
                        .also { ArgumentReader.putArguments(it, Data(isSubmitRequired, promoCode)) }
    }
}

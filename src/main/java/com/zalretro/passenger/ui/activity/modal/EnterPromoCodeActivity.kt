package com.zalretro.passenger.ui.activity.modal

import android.content.Context
import android.content.Intent
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.ui.activity.base.FragmentHost

/**
 * Enters a promo code; the result intent carries a [PromoCodeResult]. Its promo-code screen comes
 * with the promo codes.
 */
class EnterPromoCodeActivity : FragmentHost() {

    class Data(var isSubmitRequired: Boolean = false, var promoCode: String? = null)

    class PromoCodeResult(val promoCode: String?)

    companion object {
        fun createIntent(context: Context?, promoCode: String?, isSubmitRequired: Boolean): Intent =
                Intent(context, EnterPromoCodeActivity::class.java).also {
                    ArgumentReader.putArguments(it, Data(isSubmitRequired, promoCode))
                }
    }
}

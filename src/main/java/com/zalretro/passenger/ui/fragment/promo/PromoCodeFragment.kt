/*
 * Shows the promo code entry screen and uses the server's list of existing codes to decide whether
 * to stay on it or hand over to the list screen. Once the view is created, the add-code row and
 * the free rides button are wired to ask the host activity for other screens, and both stay hidden
 * while the list request runs. A non-empty result sends the codes to the host's list screen. An
 * empty or null list, or a failed request, reveals the inputs instead.
 */
package com.zalretro.passenger.ui.fragment.promo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.TextUtils
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.network.promocode.GetPromoCodeListRequest
import com.zalretro.passenger.controller.action.promocode.PromoCodeListRequestSender
import com.zalretro.passenger.model.data.app.config.AppInfo
import com.zalretro.passenger.model.promocode.PromoCode
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity.PromoCodeScreen
import com.zalretro.passenger.ui.view.SplytButton

class PromoCodeFragment : PromoBaseFragment() {

    private lateinit var promoCodeLayout: View
    private lateinit var freeRidesButtonView: SplytButton

    /**
     * Both callbacks end the hidden state set in onViewCreated. A failure also returns the base
     * listener's result, so the base class still decides whether the failure counts as handled.
     */
    private val promoCodeListener: GetPromoCodeListRequest.Listener = object : GetPromoCodeListRequest.Listener() {

        override fun onSuccess(responseData: GetPromoCodeListRequest.ResponseData) {
            showPromoCodes(responseData.allPromoCodes)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            showPromoCodeInput()
            return super.onFailure(e)
        }
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        val addText: TextView? = findView(R.id.add_promocode_textview)
        addText?.text = TextUtils.formatText(getString(R.string.promo_code_add_hint))
        // Both lateinit views must be assigned before updateVisibility runs below, or reading them
        // throws.
        promoCodeLayout = rootView.findViewById<View>(R.id.add_promocode)!!
        promoCodeLayout.setOnClickListener { showScreen(PromoCodeScreen.STATE_ADD_CODE) }

        setupFreeRidesButton()
        // Inputs stay hidden until the existing promo codes have been checked
        updateVisibility(false)

        fetchPromoCodes()
    }

    private fun setupFreeRidesButton() {
        freeRidesButtonView = rootView.findViewById<SplytButton>(R.id.get_free_rides)!!
        freeRidesButtonView.setText(TextUtils.formatText(getString(R.string.promo_code_free_rides_title)))
        freeRidesButtonView.setOnClickListener { showScreen(PromoCodeScreen.STATE_RIDES) }
    }

    /**
     * The free rides button needs both the argument and the referral feature flag. With visible
     * true and the feature off, only the add-code row shows.
     */
    private fun updateVisibility(visible: Boolean) {
        ViewUtils.setVisible(promoCodeLayout, visible)
        ViewUtils.setVisible(freeRidesButtonView, visible && AppInfo.isReferralPromoCodeFeatureEnabled)
    }

    private fun fetchPromoCodes() {
        PromoCodeListRequestSender(activity, promoCodeListener).send()
    }

    /**
     * A null list and an empty one are treated alike, and both fall back to the input screen.
     */
    private fun showPromoCodes(promoCodes: List<PromoCode>?) {
        if (promoCodes != null && promoCodes.isNotEmpty()) {
            showScreen(PromoCodeScreen.STATE_LIST_OF_CODES, promoCodes)
        } else {
            showPromoCodeInput()
        }
    }

    private fun showPromoCodeInput() {
        updateVisibility(true)
    }

    override fun getTitle(): String = getString(R.string.promo_code_title)

    override fun getLayoutResId(): Int = R.layout.fragment_promo_code

    /**
     * Does nothing when the host is not a PromoCodeActivity. promoCodes stays null for screens
     * that need no list.
     */
    private fun showScreen(screenState: PromoCodeScreen, promoCodes: List<PromoCode>? = null) {
        if (getActivity() is PromoCodeActivity) {
            (activity as PromoCodeActivity).showScreen(screenState, promoCodes)
        }
    }
}

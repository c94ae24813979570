/*
 * Lists the user's promo codes in a spaced RecyclerView and offers ways to add a code or open the
 * free rides screen. Codes arrive through the fragment arguments as a PromoCodeListArgs parcel. If
 * that list is empty, the fragment requests the codes from the server, and a new intent triggers a
 * fresh request. Each successful response replaces the adapter's contents. The add-code menu item
 * starts PromoCodeActivity, while the free rides button asks the host PromoCodeListActivity to
 * switch screens.
 */
package com.zalretro.passenger.ui.fragment.promo

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import com.zalretro.common.util.TextUtils
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.adapter.promocode.PromoCodeListAdapter
import com.zalretro.passenger.controller.network.promocode.GetPromoCodeListRequest
import com.zalretro.passenger.controller.action.promocode.PromoCodeListRequestSender
import com.zalretro.passenger.model.data.app.config.AppInfo
import com.zalretro.passenger.model.promocode.PromoCode
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity.PromoCodeScreen
import com.zalretro.passenger.ui.activity.promocode.PromoCodeListActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.SplytButton

class PromoCodeListFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var data: PromoCodeListArgs
    private var adapter: PromoCodeListAdapter? = null

    /**
     * Only success is handled here. A failure falls through to the base listener, and the adapter
     * keeps whatever it already shows.
     */
    private val promoCodeListener: GetPromoCodeListRequest.Listener = object : GetPromoCodeListRequest.Listener() {
        override fun onSuccess(responseData: GetPromoCodeListRequest.ResponseData) {
            updateAdapter(responseData.allPromoCodes)
        }
    }
    private val adapterListener: PromoCodeListAdapter.Listener = PromoCodeListAdapterListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to an empty list when no arguments were passed
        data = getArguments()?.getParcelable<PromoCodeListArgs>("shared_parcel_object")
            ?: PromoCodeListArgs()
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        recyclerView = findView<RecyclerView>(R.id.recyclerView)!!
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        recyclerView.addItemDecoration(ItemSpacingDecoration())
        adapter = PromoCodeListAdapter(activity, adapterListener, R.layout.item_promocode)
        recyclerView.setAdapter(adapter)
        setupFreeRidesButton()

        // Codes passed in the arguments are shown without a network call. An empty list, including
        // the default used when no arguments came, triggers a fetch.
        if (data.promoCodes.isNotEmpty()) {
            updateAdapter(data.promoCodes)
        } else {
            fetchPromoCodes()
        }
    }

    private fun setupFreeRidesButton() {
        // A missing view, or one of another type, leaves the button untouched. With the referral
        // feature off, the button keeps whatever visibility the layout gives it, because it is
        // only ever made visible here.
        val freeRidesButton = rootView.findViewById<View>(R.id.get_free_rides) as? SplytButton
        freeRidesButton?.let {
            it.setText(TextUtils.formatText(getString(R.string.promo_code_free_rides_title)))
            it.setOnClickListener { openFreeRidesScreen() }
            if (AppInfo.isReferralPromoCodeFeatureEnabled) {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun applyToolbarColor() {
        super.applyToolbarColor()
        (activity as? PromoCodeListActivity)?.setToolbarColor(R.color.white)
    }

    private fun fetchPromoCodes() {
        PromoCodeListRequestSender(activity, promoCodeListener).send()
    }

    /**
     * Ignores the intent's contents and reloads the list from the server.
     */
    fun onNewIntent(intent: Intent?) {
        fetchPromoCodes()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_add_promocode, menu)
        val addCode = menu?.findItem(R.id.menu_add_promocode)
        addCode?.actionView?.setOnClickListener { openAddPromoCodeScreen() }
    }

    private fun openFreeRidesScreen() {
        (activity as? PromoCodeListActivity)?.showScreen(PromoCodeListActivity.PromoCodeListScreen.STATE_GET_FREE_RIDES)
    }

    private fun openAddPromoCodeScreen() {
        PromoCodeActivity.start(activity, PromoCodeScreen.STATE_ADD_CODE)
    }

    /**
     * Does nothing while adapter is null, which it is until onViewCreated builds it.
     */
    private fun updateAdapter(promoCodes: List<PromoCode>?) {
        adapter?.setPromoCodes(promoCodes)
    }

    override fun getTitle(): String = getString(R.string.promo_code_title)

    override fun getLayoutResId(): Int = R.layout.fragment_promo_code_list

    /**
     * Carries the code list through a Parcel. writeToParcel and the Parcel constructor must handle
     * the same typed list in the same way, or unparcelling breaks. The list reference can only be
     * replaced inside the class, though its contents stay mutable.
     */
    class PromoCodeListArgs : Parcelable {

        var promoCodes: MutableList<PromoCode> = ArrayList()
            private set

        constructor() : super()

        private constructor(source: Parcel):this() {
            val promoCodeList = ArrayList<PromoCode>()
            source.readTypedList(promoCodeList, PromoCode.CREATOR)
            this.promoCodes = promoCodeList
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeTypedList(promoCodes)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<PromoCodeListArgs> = object : Parcelable.Creator<PromoCodeListArgs> {
                override fun createFromParcel(source: Parcel): PromoCodeListArgs = PromoCodeListArgs(source)

                override fun newArray(size: Int): Array<PromoCodeListArgs?> = arrayOfNulls(size)
            }
        }
    }

    private class ItemSpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * Pads every item left, right and bottom, and adds top padding only at position 0. super
         * clears outRect first, so every other item gets a top offset of zero. For example, with
         * bottom padding b, the gap between two neighbouring items is b, and the first item also
         * sits the top padding below the list edge. A view with no adapter position (-1) gets no
         * top padding.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val currentPosition = parent.getChildAdapterPosition(view)
            outRect.left = ViewUtils.getDimensionPixelSize(R.dimen.promo_code_item_left_right_padding)
            outRect.right = ViewUtils.getDimensionPixelSize(R.dimen.promo_code_item_left_right_padding)
            outRect.bottom = ViewUtils.getDimensionPixelSize(R.dimen.promo_code_item_bottom_padding)
            // Only the first item gets extra space above it
            if (currentPosition == 0) {
                outRect.top = ViewUtils.getDimensionPixelSize(R.dimen.promo_code_item_top_padding)
            }
        }
    }
}

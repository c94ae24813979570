/*
 * Lists the current passenger's payment methods. A tap either returns the method to the host
 * PaymentListActivity (select mode) or opens it in PaymentViewActivity. The args read in onCreate
 * set the mode and the title, decide whether the add screen opens straight away, and decide
 * whether the screen closes after an add. updateList fills the adapter from the cached passenger;
 * an add or a swipe-to-refresh first reloads the profile over the network, while a delete result
 * only re-renders. A partner request picks the empty-label text, and updateVisibility switches
 * between the full and empty layouts depending on whether the adapter has items.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.controller.adapter.payment.PaymentMethodAdapter
import com.zalretro.passenger.controller.task.partner.GetPartnerTask
import com.zalretro.passenger.controller.task.user.RetrieveProfileTask
import com.zalretro.passenger.controller.network.partner.GetPartnerRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.model.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity
import com.zalretro.passenger.ui.activity.payment.PaymentViewActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.help.HelpOpener

class PaymentListFragment : BaseFragment() {

    private var args: PaymentListActivity.PaymentListArgs? = null
    private var adapter: PaymentMethodAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var fullLayout: View
    private lateinit var emptyLayout: View
    private lateinit var emptyLabel: TextView

    override fun getLayoutResId(): Int {
        return R.layout.fragment_payment_list
    }

    /**
     * These codes tell the view and add results apart in onActivityResult.
     */
    private val viewRequestCode = 398
    private val addRequestCode = 793

    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        // Stops the spinner at once instead of waiting for the reload, so the list may update a
        // moment after the spinner disappears.
        swipeRefreshLayout.setRefreshing(false)
        reloadProfile()
    }

    /**
     * Routes taps on adapter rows to selectPaymentMethod, where the mode decides what happens.
     */
    private val paymentSelectListener = object : PaymentMethodAdapter.PaymentMethodListener {
        override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
            selectPaymentMethod(paymentMethod)
        }
    }

    override fun getTitle(): String {
        // Null args or a false flag both fall through to the normal list title.
        return if (args?.isSelectMode == true) {
            getString(R.string.payment_list_select_title)
        } else {
            getString(R.string.payment_list_title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to default arguments when none were passed
        val fallback = PaymentListActivity.PaymentListArgs::class.java.newInstance()
        var data: Any? = ArgumentReader.read(arguments) ?: fallback

        if (data == null) {
            Logger.log("Data was null")
            onDataMissing()
            data = PaymentListActivity.PaymentListArgs::class.java.newInstance()
        }
        args = data as PaymentListActivity.PaymentListArgs

        super.onCreate(savedInstanceState)

        // This opens the add screen as soon as the fragment is first created, not again when it
        // is restored. Its result comes back under addRequestCode.
        if (savedInstanceState == null && args?.isAddRequired == true) {
            startAddPayment()
        }

        if (args?.isSelectMode == true) {
            // Unlike the add screen above, this event has no savedInstanceState check, so it is
            // also tracked when the fragment is recreated.
            AnalyticsTracker.trackEvent(R.string.anl_event_payment_change)
        }

        // Needed for onCreateOptionsMenu to be called and the help item to be inflated.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen(R.string.anl_screen_view_payment_methods)
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // The lateinit views are set only here, so code that reads them (updateVisibility,
        // showEmptyLabel) must run after onViewCreated; each id must exist in the layout, or the
        // assertion throws.
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)!!
        swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_container)!!
        fullLayout = rootView.findViewById<View>(R.id.full_layout)!!
        emptyLayout = rootView.findViewById<View>(R.id.empty_layout)!!
        emptyLabel = rootView.findViewById<TextView>(R.id.payment_list_empty_label)!!

        rootView.findViewById<View>(R.id.button_add)?.setOnClickListener { startAddPayment() }
        rootView.findViewById<View>(R.id.button_add_card)?.setOnClickListener { startAddPayment() }

        // The adapter is filled by updateList before it is attached, so the first layout pass
        // already has the items and the right empty or full state.
        adapter = PaymentMethodAdapter(activity, paymentSelectListener, R.layout.view_payment_list_item)
        updateList()
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        recyclerView.addItemDecoration(PaymentItemDecoration())

        swipeRefreshLayout.setOnRefreshListener(refreshListener)

        // Started on every view creation; the label text is set only when the partner response
        // arrives.
        loadPartner()
    }

    private fun updateVisibility() {
        // A null adapter counts as empty, so the empty layout is shown.
        val hasItems = adapter?.hasItems() ?: false
        ViewUtils.setVisible(fullLayout, hasItems)
        ViewUtils.setVisible(emptyLayout, !hasItems)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            addRequestCode -> {
                // With isReturnOnAdd, the screen finishes with RESULT_OK whatever result code the
                // add screen sent. Otherwise only RESULT_ADDED triggers a profile reload.
                if (args?.isReturnOnAdd == true) {
                    activity?.apply {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else if (resultCode == PaymentAddActivity.RESULT_ADDED) {
                    reloadProfile()
                }
            }
            viewRequestCode -> {
                // Only RESULT_DELETED re-renders the list, and it uses the cached passenger without a
                // network reload.
                if (resultCode == PaymentViewActivity.RESULT_DELETED) {
                    // Reads the cached passenger again without a network reload.
                    updateList()
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_help_modern, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_help_modern) {
            // Help is opened, and the call still falls through to super, whose return value is
            // passed back.
            HelpOpener.openHelp(activity)
        }

        return super.onOptionsItemSelected(item)
    }

    private fun updateList() {
        // If the passenger or its method list is null, the adapter keeps whatever items it already
        // had, but visibility is still recomputed.
        val passenger = currentPassenger()

        if (passenger != null) {
            val methods = passenger.paymentMethods
            if (methods != null) {
                adapter?.setItems(methods)
            }
        }

        updateVisibility()
    }

    private fun reloadProfile() {
        // Only onSuccess is overridden, and it re-renders from currentPassenger(); no other
        // outcome of the request changes the list here.
        RetrieveProfileTask(activity, object : RetrieveProfileRequest.Listener {
            override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
                updateList()
            }
        }).execute()
    }

    private fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        if (args?.isSelectMode == true) {
            (activity as? PaymentListActivity)?.returnPaymentMethod(paymentMethod)

            // Every type other than CARD is tracked as a bank selection.
            AnalyticsTracker.trackEvent(if (paymentMethod.type == PaymentMethod.PaymentType.CARD) R.string.anl_event_payment_sel_card else R.string.anl_event_payment_sel_bank)
        } else {
            // Outside select mode, a tap opens the detail screen, whose RESULT_DELETED reply
            // refreshes the list.
            val viewArgs = PaymentViewActivity.PaymentViewArgs(paymentMethod)
            startActivityForResult(createIntent(activity, PaymentViewActivity::class.java, viewArgs), viewRequestCode)
        }
    }

    private fun startAddPayment() {
        // The add screen's result comes back under addRequestCode and is handled in
        // onActivityResult.
        PaymentAddActivity.start(this, addRequestCode)
    }

    private fun showEmptyLabel(required: Boolean) {
        // The label becomes visible whichever text is chosen; its container's visibility is still
        // controlled by updateVisibility.
        emptyLabel.visibility = View.VISIBLE
        if (required) {
            emptyLabel.text = getString(R.string.payment_list_empty_info)
        } else {
            emptyLabel.text = getString(R.string.payment_list_not_required_info)
        }
    }

    private fun loadPartner() {
        val task = GetPartnerTask(hostActivity(), object : GetPartnerRequest.Listener {
            override fun onSuccess(responseData: GetPartnerRequest.ResponseData?) {
                // A null response leaves the label unchanged.
                if (responseData != null) {
                    // A missing partner or missing flags count as not required, which selects the
                    // not-required text.
                    val required = responseData.partner?.flags?.isOnlinePaymentMethodRequired ?: false
                    showEmptyLabel(required)
                }
            }
        })

        task.execute()
    }

    private class PaymentItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Every item gets left, right and bottom padding, and only adapter position 0 gets top
         * padding, so the gap between items comes from the bottom padding alone.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            val pos = parent.getChildAdapterPosition(view)
            outRect.left = ViewUtils.getDimensionPixelSize(R.dimen.payment_item_left_right_padding)
            outRect.right = ViewUtils.getDimensionPixelSize(R.dimen.payment_item_left_right_padding)
            outRect.bottom = ViewUtils.getDimensionPixelSize(R.dimen.payment_item_bottom_padding)
            // A view with no adapter position, such as one being removed, reports a negative
            // position and gets no top padding.
            if (pos == 0) {
                outRect.top = ViewUtils.getDimensionPixelSize(R.dimen.payment_item_top_padding)
            }
        }
    }

}

/*
 * Lets the user choose how to add a payment method, with one tab and one pager page for each
 * enabled method. onViewCreated filters the enabled enum entries into payments, and both the tab
 * row and the pager adapter index into that list, so a tab position, a page position and
 * currentPosition name the same entry. Swiping moves the selected tab through the page change
 * listener, while selecting a tab moves the pager, records the position used for the title and
 * notifies a LoadingHost activity. Inside registration, back returns to the previous step.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.app.Fragment
import android.app.FragmentManager
import android.os.Bundle
import android.support.v13.app.FragmentPagerAdapter
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.base.LoadingHost
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class PaymentMethodAddFragment : BaseFragment() {
    /**
     * An entry with enabled false gets neither a tab nor a page; with PAYPAL disabled only CARD is
     * listed and the tab row is hidden.
     */
    private enum class PaymentMethod(val icon: Int, val text: Int, val enabled: Boolean = true) {
        CARD(R.drawable.icon_card, R.string.payment_title_add_card),
        PAYPAL(R.drawable.icon_paypal, R.string.payment_title_add_paypal, false);

        /**
         * Builds a new fragment on every access; CARD gets a CardFragment configured with options
         * true.
         */
        val sourceFragment: Fragment
            get() {
                return when (this) {
                    CARD -> {
                        CardFragment().apply {
                            setOptions(
                                CardFragment.CardFragmentOptions(
                                    true
                                )
                            )
                        }
                    }
                    PAYPAL -> GenericFragment()
                }
            }
    }

    /**
     * Assigned in onViewCreated; getTitle and the adapter read it, so they must not run before
     * then.
     */
    private lateinit var payments: List<PaymentMethod>
    private lateinit var viewPager: ViewPager
    /**
     * Index into payments, starting at 0 and changed only when a tab is selected.
     */
    private var currentPosition: Int = 0


    override fun getLayoutResId(): Int {
        return R.layout.activity_payment_add
    }

    override fun hasOptionsMenu(): Boolean {
        return true
    }

    override fun getTitle(): String {
        return getString(payments[currentPosition].text)
    }

    protected override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        val tabLayout = rootView.findViewById<TabLayout>(R.id.payment_method_tabs)!!
        // filter keeps enum declaration order, which fixes the order of tabs and pages.
        payments = PaymentMethod.values().filter { it.enabled }
        for (payment in payments) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.view_payment_tab).setIcon(payment.icon))
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        viewPager = rootView.findViewById<ViewPager>(R.id.payment_method_pager)!!
        viewPager.adapter = PaymentPagerAdapter(childFragmentManager)
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Together with the page change listener above, this keeps tabs and pager in sync in both
        // directions.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                val index = tab.position

                viewPager.currentItem = index
                currentPosition = index
                notifyHostPageChanged(index)
            }
        })

        // The tab row shows only when more than one method is enabled.
        ViewUtils.setVisible(tabLayout, payments.size > 1)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_payment_add_choice)
    }


    override fun onBackPressed(fromUser: Boolean): Boolean {
        val activity = activity

        // Inside registration, back steps back and is reported as consumed; elsewhere the base
        // handling decides.
        if (activity is RegistrationActivity) {
            activity.showPreviousStep()
            return true
        }

        return super.onBackPressed(fromUser)
    }

    private inner class PaymentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * The position matches the tab index because tabs were added in the same payments order.
         */
        override fun getItem(position: Int): Fragment {
            return payments[position].sourceFragment
        }

        override fun getCount(): Int {
            return payments.size
        }
    }

    private fun notifyHostPageChanged(position: Int) {
        // Only an activity that implements LoadingHost is notified; any other host is ignored.
        val loadingHost = activity as? LoadingHost
        loadingHost?.onPageChanged()
    }
}

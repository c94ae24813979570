/*
 * Hosts one notice fragment and hands it the intent's arguments. The fragment is chosen from the
 * intent: a class name in EXTRA_NOTICE is instantiated by reflection; otherwise EXTRA_CLASSIC
 * picks the classic or the Splyt cancel confirmation. Subclasses replace createFragment and keep
 * the rest of this flow.
 */
package com.zalretro.passenger.ui.activity.notifier

import android.content.Context
import android.content.Intent
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.core.entity.type.RideType
import com.zalretro.passenger.core.model.journey.Journey
import com.zalretro.passenger.ui.activity.base.FragmentHost
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.fragment.notifier.cancel.CancelRideFragment
import com.zalretro.passenger.ui.fragment.notifier.cancel.ClassicJourneyCancelFragment
import com.zalretro.passenger.ui.fragment.notifier.cancel.SplytJourneyCancelFragment

/**
 * A notice to the passenger about the ride: by default the cancel-ride confirmation for the journey
 * it was started with, or the notice fragment named in the intent.
 */
open class NotifierUserActivity : FragmentHost() {

    /** The data of a notice fragment. */
    open class FragmentData

    open class BaseArguments

    override fun initViews() {
        // An existing fragment, as after recreation, is kept rather than a second one being added.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            val fragment = createFragment()
            fragment.setData(readArguments())
            showFragment(fragment)
        }
    }

    protected open fun createFragment(): BaseFragment {
        // Class.forName and newInstance need an accessible no-argument constructor. Without one
        // they throw and the screen fails to open.
        intent.getStringExtra(EXTRA_NOTICE)?.let { return Class.forName(it).newInstance() as BaseFragment }
        // The extra defaults to true, so an intent without it gets the classic confirmation.
        return if (intent.getBooleanExtra(EXTRA_CLASSIC, true)) ClassicJourneyCancelFragment() else SplytJourneyCancelFragment()
    }

    companion object {
        private const val EXTRA_NOTICE = "notice"
        private const val EXTRA_CLASSIC = "classic"

        /** The cancel confirmation of the journey, with its fee in minor units. */
        fun createIntent(context: Context?, journey: Journey, fee: Int, currencyCode: String?): Intent =
                Intent(context, NotifierUserActivity::class.java)
                        .putExtra(EXTRA_CLASSIC, journey.activeJourneyPassengerGroup?.configuration?.rideType != RideType.POOL)
                        .also { ArgumentReader.putArguments(it, CancelRideFragment.CancelRideArgs(fee, currencyCode)) }

        /** Shows a notice fragment that needs no data. */
        fun start(context: Context, notice: Class<out BaseFragment>) {
            // Only the class name travels in the intent. The notice is built fresh and receives
            // whatever readArguments returns, which this call does not set.
            context.startActivity(Intent(context, NotifierUserActivity::class.java).putExtra(EXTRA_NOTICE, notice.name))
        }
    }
}

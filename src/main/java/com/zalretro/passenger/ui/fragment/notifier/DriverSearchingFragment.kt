/*
 * Failure screen shown when no driver was found. onCreate reads a StateProvider from the fragment
 * arguments before the base onCreate runs. The provider's search mode decides whether the
 * try-again button shows. Confirm and back both finish the host activity, with results 890 and
 * 653, so the caller can tell them apart. Pausing marks the app as not in the foreground.
 */
package com.zalretro.passenger.ui.fragment.notifier

import android.os.Bundle
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.util.ForegroundState
import com.zalretro.passenger.util.Logger

class DriverSearchingFragment : NotifierFragment() {

    private var searchData: DriverSearchingActivity.StateProvider? = null

    override val iconResId: Int
        get() {
            return R.drawable.vector_common_failure
        }

    override val titleText: String
        get() {
            return getString(R.string.booking_searching_driver_failed_title)
        }

    override val confirmText: String
        get() {
            return getString(R.string.generic_try_again)
        }

    override val contentText: String
        get() {
            return getString(R.string.booking_searching_driver_failed_intro)
        }

    override val screenNameResId: Int
        get() {
            return R.string.anl_screen_driver_not_found
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A default StateProvider is built by reflection and kept only when ArgumentReader.read
        // returns null.
        var instance: Any? = DriverSearchingActivity.StateProvider::class.java.newInstance()
        val read: Any? = ArgumentReader.read(getArguments())
        instance = if (read == null) instance else read
        if (instance == null) {
            Logger.warn("Data was null")
            closeFragment()
            instance = DriverSearchingActivity.StateProvider::class.java.newInstance()
        }
        // The cast throws ClassCastException if the arguments held some other type.
        searchData = instance as DriverSearchingActivity.StateProvider
        // searchData is filled first, so isConfirmVisible can use it even if the base onCreate
        // already asks.
        super.onCreate(savedInstanceState)
    }

    override fun isConfirmVisible(): Boolean {
        // This is also true while searchData is null, since null is not equal to UNKNOWN.
        return searchData?.getSearchMode() != DriverSearchingActivity.SearchMode.UNKNOWN
    }

    override fun onConfirmClicked() {
        getActivity()?.setResult(890)
        getActivity()?.finish()
    }

    public override fun onBackPressed(fromUser: Boolean): Boolean {
        // setResult must come before finish for the code to reach the caller. The base call then
        // tracks nothing here, because retryEventResId is left at -1.
        getActivity()?.setResult(653)
        getActivity()?.finish()
        return super.onBackPressed(fromUser)
    }

    public override fun onPause() {
        super.onPause()
        ForegroundState.setForeground(false)
    }
}

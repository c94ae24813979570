package com.zalretro.passenger.ui.activity.matching

import android.content.Context
import android.content.Intent
import com.zalretro.common.util.ArgumentReader
import com.zalretro.passenger.ui.activity.base.FragmentHost

/**
 * The driver search of a booking, in the booking's mode.
 */
class DriverSearchingActivity : FragmentHost() {

    enum class SearchMode { UNKNOWN, CLASSIC, POOL }

    /** What the search screens read about the search. */
    open class StateProvider(private val mode: SearchMode? = null) {
        fun getSearchMode(): SearchMode? = mode
    }

    val stateProvider: StateProvider
        get() = readArguments() as? StateProvider ?: StateProvider()

    companion object {
        fun start(context: Context, mode: SearchMode) {
            context.startActivity(Intent(context, DriverSearchingActivity::class.java)
                    .also { ArgumentReader.putArguments(it, StateProvider(mode)) })
        }
    }
}

/*
 * Another name for AppExecutors' shared main-thread executor, read on each access.
 */
package com.zalretro.passenger.util.dispatch

import com.zalretro.passenger.util.concurrent.AppExecutors
import java.util.concurrent.Executor

object DispatchQueues {
    val main: Executor
        get() = AppExecutors.mainThread()
}

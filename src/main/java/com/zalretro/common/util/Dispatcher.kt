/*
 * Wraps a single main-looper Handler for immediate and delayed posts, and hands other blocks to a
 * caller-supplied Executor. No Runnable is kept, so posted blocks cannot be cancelled through this
 * object.
 */
package com.zalretro.common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs blocks later: on the main looper, or on a given executor.
 */
object Dispatcher {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }

    fun post(executor: Executor, block: () -> Unit) {
        executor.execute(block)
    }

    fun dispatch(delayMillis: Long, block: () -> Unit) {
        mainHandler.postDelayed(block, delayMillis)
    }
}

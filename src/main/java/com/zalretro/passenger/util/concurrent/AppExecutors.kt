/*
 * Shares one executor that posts every task to the main looper's queue, never running it inline.
 */
package com.zalretro.passenger.util.concurrent

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * The app's executors.
 */
object AppExecutors {

    private val main = Executor { Handler(Looper.getMainLooper()).post(it) }

    fun mainThread(): Executor = main

    fun main(): Executor = main
}

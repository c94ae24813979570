package com.zalretro.passenger.util.concurrent

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * The main-thread executor: a block posted to it runs after the current call returns.
 */
object AppExecutors {

    private val handler = Handler(Looper.getMainLooper())

    private val main = Executor { handler.post(it) }

    fun mainThread(): Executor = main

    fun main(): Executor = main
}

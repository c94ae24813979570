/*
 * Schedules repeating main-thread tasks and cancels them by id. Ids count up from 1, so 0 never
 * names a timer.
 */
package com.zalretro.common.util

import android.os.Handler
import android.os.Looper

/**
 * Repeating tasks on the main thread, known by a non-zero id; 0 means no timer.
 */
object TimerUtils {

    private val handler = Handler(Looper.getMainLooper())
    private val timers = mutableMapOf<Int, Runnable>()
    private var lastId = 0

    fun start(periodMillis: Long, initialDelayMillis: Long, task: () -> Unit): Int {
        val id = ++lastId
        val runnable = object : Runnable {
            override fun run() {
                // A run already queued when stop was called finds its map entry gone and ends
                // without rescheduling.
                if (timers[id] !== this) return
                // Posting before task() means a task that calls stop(id) also removes this new
                // post.
                handler.postDelayed(this, periodMillis)
                task()
            }
        }
        timers[id] = runnable
        handler.postDelayed(runnable, initialDelayMillis)
        return id
    }

    fun stop(id: Int) {
        timers.remove(id)?.let { handler.removeCallbacks(it) }
    }
}

package com.zalretro.passenger.controller.action.step

import android.content.Context
import com.zalretro.passenger.model.model.ApplicationState

/**
 * A single step whose outcome is reported to its Callback as a Status.
 */
internal abstract class StepTask
/**
 * @fn StepTask(Context, Callback)
 *
 * *
 * @description Assign the callback and context.
 * *
 * @param context  A valid [Context] for querying android resources.
 * *
 * @param delegate The callback which will be informed of the status of the task.
 */
(
        private val context: Context,
        private val delegate: Callback
) {
    // Lazy, so ApplicationState.getInstance() runs on first use, not when the task is built.
    private val applicationState: ApplicationState by lazy { ApplicationState.getInstance() }

    /**
     * @fn execute()
     *
     * *
     * @description Execute the task.<br></br>
     * If the task can be retried in case of failure, the method [.reportStatus]
     * will be invoked through [.run] method.
     * Otherwise, *COMPLETED* status will be reported.
     */
    fun execute() {
        // A task that cannot retry is never run; it counts as COMPLETED straight away.
        if (canRetry())
            run()
        else
            reportStatus(Status.COMPLETED)
    }

    /**
     * @fn reportStatus(Status)
     *
     * *
     * @description Inform the callback delegate for the task status.
     * *
     * @param status The status of the task.
     */
    protected fun reportStatus(status: Status) {
        // Forwarded on the calling thread, before reportStatus returns.
        delegate.onStatus(status)
    }

    /**
     * @fn canRetry()
     *
     * *
     * @description Indicate if we should re-run the task in case of failure.
     * *
     * @return `true` if the task should be run.
     */
    protected abstract fun canRetry(): Boolean

    //Callback informed of the status of the task.
    internal abstract class Callback {

        /**
         * @fn onStatus(Status)
         *
         * *
         * @description The callback for the task status.
         * *
         * @param status The status of the task.
         */
        abstract fun onStatus(status: Status)
    }

    //The status of running the task.
    internal enum class Status {
        /**
         * COMPLETED is also the result for tasks skipped by execute().
         */
        COMPLETED,
        FAILED_NETWORK_TIMEOUT,
        EPIC_FAIL
    }

    /**
     * @fn run()
     *
     * *
     * @description The task implementation to be run.
     */
    protected abstract fun run()

}

package com.zalretro.passenger.controller.action.step

import android.content.Context

/**
 * @name CompletedController
 *
 * *
 * @description The step task that only reports the *COMPLETED* status.
 */
internal class CompletedController(context: Context, delegate: StepTask.Callback) : StepTask(context, delegate) {

    /**
     * @fn canRetry()
     *
     * *
     * @description Retrieves whether or not the task should be tried after it's failed.
     * *
     * @return Always `false`.
     */
    override fun canRetry(): Boolean {
        // With false, StepTask.execute() reports COMPLETED itself and never calls run().
        return false
    }

    /**
     * @fn run()
     *
     * *
     * @description The callback of the task execution.
     */
    override fun run() {
        // Reached only when run() is called directly, not through execute().
        reportStatus(Status.COMPLETED)
    }
}

/*
 * Sends one request type for a screen, with an indeterminate progress dialog the user cannot
 * cancel. Subclasses call startRequest, then sendRequest, and call finishRequest from the
 * request's callbacks.
 */
package com.zalretro.passenger.controller.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import java.lang.ref.WeakReference

/**
 * Sends one kind of request for a screen, with a blocking progress indicator between
 * [startRequest] and [finishRequest].
 */
abstract class BaseRequestController<R : BaseRequest<*, D>, D>(context: Context?) {

    private val contextReference = WeakReference(context)
    private var progressDialog: ProgressDialog? = null

    fun getContext(): Context? = contextReference.get()

    protected fun startRequest() {
        val activity = getContext() as? Activity
        // A second start while a dialog is up shows no new one, and a finishing or non-Activity
        // context shows none.
        if (progressDialog == null && activity != null && !activity.isFinishing) {
            progressDialog = ProgressDialog.show(activity, null, null, true)
        }
    }

    protected fun finishRequest() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        // Clearing the field lets the next startRequest show a fresh dialog.
        progressDialog = null
    }

    protected fun sendRequest(request: R) {
        request.send()
    }
}

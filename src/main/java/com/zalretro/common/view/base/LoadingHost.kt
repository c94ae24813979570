/*
 * Activity base whose createIntent targets another screen class and attaches data through
 * ArgumentReader, so the target reads it back with ArgumentReader.read on its intent.
 * onPageChanged is an empty hook that subclasses override.
 */
package com.zalretro.common.view.base

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.zalretro.common.util.ArgumentReader

/**
 * The base of the screens that host fragments and start each other with data.
 */
abstract class LoadingHost : AppCompatActivity() {

    fun createIntent(context: Context, target: Class<*>, data: Any?): Intent =
            Intent(context, target).also { ArgumentReader.putArguments(it, data) }

    /**
     * The payment pager changed its page.
     */
    open fun onPageChanged() {}
}

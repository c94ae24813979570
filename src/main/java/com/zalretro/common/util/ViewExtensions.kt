/*
 * Extension shortcuts over ViewUtils, plus dpToPx, which uses the system resources' density and
 * truncates: 3 dp at density 2.625 is 7.875, returned as 7.
 */
package com.zalretro.common.util

import android.content.res.Resources
import android.view.View

fun View.hideKeyboard() = ViewUtils.hideKeyboard(this)

fun View.onSizeChanged(listener: (width: Int, height: Int) -> Boolean) = ViewUtils.setOnSizeChanged(this, listener)

fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

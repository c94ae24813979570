/*
 * AppCompatTextView subclass whose @JvmOverloads constructors let it be built in code or inflated
 * from XML attributes.
 */
package com.zalretro.common.view

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

open class SplytTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatTextView(context, attrs)

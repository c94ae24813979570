/*
 * An AppCompat button that can be built from code or XML. The overloads default its style to the
 * AppCompat button style.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

open class SplytButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.support.v7.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr)

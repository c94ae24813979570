/*
 * A FrameLayout that only stores a handler reference. Anyone can read the property, but only
 * setAnimationHandler writes it, and null clears it. @JvmOverloads generates the one- and
 * two-argument constructors used from code and XML.
 */
package com.zalretro.common.util.shared.animatable

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zalretro.passenger.util.shared.animatable.ScrollViewPaddingAnimHandler

/**
 * A frame that a [ScrollViewPaddingAnimHandler] slides in and out with its fragment.
 */
open class AnimatableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var animationHandler: ScrollViewPaddingAnimHandler? = null
        private set

    fun setAnimationHandler(handler: ScrollViewPaddingAnimHandler?) {
        animationHandler = handler
    }
}

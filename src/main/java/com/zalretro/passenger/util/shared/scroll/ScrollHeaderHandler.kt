/*
 * Reports scroll progress over a header to a callback on every scroll change, using the header's
 * current height.
 */
package com.zalretro.passenger.util.shared.scroll

import android.view.View
import android.widget.ScrollView

/**
 * Tells how far a scroll view has scrolled past its header: 0.0 at the top, 1.0 once the header is gone.
 */
class ScrollHeaderHandler(private val scrollView: ScrollView, private val header: View, onScrolled: (Double) -> Unit) {

    val isScrolledToTop: Boolean
        get() = scrollView.scrollY == 0

    init {
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            val height = header.height
            // A header not yet laid out gives 0; e.g. 150 px scrolled over a 300 px header gives
            // 0.5, and 600 px is capped at 1.0.
            onScrolled(if (height == 0) 0.0 else Math.min(1.0, scrollView.scrollY / height.toDouble()))
        }
    }
}

/*
 * Stacks HintsView items vertically with animated size changes and toggles them as a pair on
 * click. setItems creates a view for each HintItem, records it in items, expands the first and
 * appends a footer. The shared listener then flips the expanded state of every item, but only
 * while exactly two are recorded.
 */
package com.zalretro.passenger.ui.view

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R

/**
 * A view wrapper which wraps [HintsView] items.
 */
class ExpandableViewWrapper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    //region Init

    val items: ArrayList<HintsView> = ArrayList()

    /**
     * Listener called when the user clicks on a hints item.
     */
    val listener: ((Int) -> Unit) = {
        if (items.size == 2) {
            // Each item flips state, and the Int from the click is forwarded to expand or
            // collapse.
            items.forEach { item ->
                if (item.isExpanded) {
                    item.collapse(it)
                } else {
                    item.expand(it)
                }
            }
        }
    }

    init {
        setupLayout()
    }

    //endregion
    //region Publics

    fun addItem(item: HintsView.HintItem): HintsView {
        val hintsView = HintsView(this.context)
        // The returned view is not recorded in items here; only setItems does that, so views added
        // directly are never toggled.
        addView(hintsView)
        hintsView.setItem(item)
        hintsView.setOnClickListener(listener)

        return hintsView
    }

    fun setItems(list: List<HintsView.HintItem>) {
        list.forEach { item ->
            items.add(addItem(item))
        }

        // An empty list adds no footer and expands nothing; a second setItems call appends to both
        // the views and items.
        if (this.items.size > 0) {
            this.items[0].expand()

            ViewUtils.inflate(this, R.layout.item_hints_footer, true)
        }
    }

    //endregion
    //region Helpers

    private fun setupLayout() {
        orientation = LinearLayout.VERTICAL
        layoutTransition = LayoutTransition()
        // CHANGING is off by default, so without this, expand and collapse would resize without
        // animation.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    //endregion
}

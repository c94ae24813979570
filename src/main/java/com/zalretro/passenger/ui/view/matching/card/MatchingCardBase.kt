/*
 * Holds a matching card's frame and model, looks up its action button once at construction, and
 * leaves binding data to subclasses through bind.
 */
package com.zalretro.passenger.ui.view.matching.card

import android.view.View
import android.widget.TextView
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.view.matching.data.MatchingData
import com.zalretro.passenger.ui.view.matching.model.MatchingCardModel

/**
 * A card of the matching step over its frame, with its action button.
 */
abstract class MatchingCardBase<T : MatchingData, C : MatchingCardModel<T>>(val frame: View, private val card: C) {

    enum class ActionStyle { SHARE, LINK }

    /**
     * The frame must contain the action button, or the non-null assertion throws while the card is
     * constructed.
     */
    private val actionButton: TextView = frame.findViewById<TextView>(R.id.matching_card_action)!!

    fun card(): C = card

    fun actionButton(): TextView = actionButton

    fun shareStyle(): ActionStyle = ActionStyle.SHARE

    fun linkStyle(): ActionStyle = ActionStyle.LINK

    fun setActionStyle(style: ActionStyle) {
        // SHARE uses the aquamarine background; LINK uses the primary colour.
        actionButton.setBackgroundResource(if (style == ActionStyle.SHARE) R.color.aquamarine else R.color.styleColourPrimary)
    }

    abstract fun bind(data: T)
}

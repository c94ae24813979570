/*
 * Holds what a ride permits; the companion check reads a null info as payment on board not
 * allowed.
 */
package com.zalretro.passenger.ui.view.matching.data

/**
 * What the matched ride allows.
 */
class MatchingInfo(val paymentOnBoardAllowed: Boolean) {
    companion object {
        fun isPaymentOnBoardAllowed(info: MatchingInfo?): Boolean = info?.paymentOnBoardAllowed == true
    }
}

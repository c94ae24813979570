/*
 * Classic no-show text: with a payin, the title includes the formatted fee and the body uses the
 * known-fee message; without one, both switch to their unknown-fee strings, and the icon is always
 * the failure drawable.
 */
package com.zalretro.passenger.ui.fragment.notifier.noshow

import com.zalretro.passenger.R

class ClassicNoShowFragment : BaseNoShowFragment() {
    override val titleText: String get() {
        return if (hasPayin) getString(R.string.no_show_fee_caption_classic, getFormatAmount()) else getString(
            R.string.no_show_fee_caption_classic_unknown
        )
    }

    override val contentText: String get() {
        return if (hasPayin) getString(R.string.no_show_fee_message_classic) else getString(
            R.string.no_show_fee_message_classic_unknown
        )
    }

    override val iconResId: Int
        get() = R.drawable.vector_common_failure
}

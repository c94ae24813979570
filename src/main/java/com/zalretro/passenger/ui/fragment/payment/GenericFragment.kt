/*
 * Supplies a BaseFragment that shows the activity_generic_fragment layout and adds no other
 * behaviour.
 */
package com.zalretro.passenger.ui.fragment.payment

import com.zalretro.passenger.R
import com.zalretro.passenger.ui.fragment.BaseFragment

class GenericFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_generic_fragment
    }


}

/*
 * Shows an out-of-service vote notice in a ZeroView built in code, and this fragment adds no click
 * handling or analytics of its own.
 */
package com.zalretro.passenger.ui.fragment.zero

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.ZeroView

class OutOfServiceVoteFragment : BaseFragment() {
  override fun getTitle(): String = ""

  override fun getCancelIcon(): Int = R.drawable.icon_cancel_dark

  override val isCancelable: Boolean
    get() = true

  // The content is built in code, so there is no layout resource
  override fun getLayoutResId(): Int = 0

  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
    val view = ZeroView(activity)
    // Unlike the out-of-service screen, no action text is passed and no click listener is set
    // here.
    view.setup(R.drawable.zero_out_of_service_vote, R.string.out_of_service_vote_title, R.string.out_of_service_vote_description)
    return view
  }

}

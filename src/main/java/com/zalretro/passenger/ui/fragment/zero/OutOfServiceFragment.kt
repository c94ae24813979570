/*
 * Shows a full-screen out-of-service notice built in code from a ZeroView, with an image, title,
 * description and action text. It logs one analytics event when created and another each time the
 * view is tapped.
 */
package com.zalretro.passenger.ui.fragment.zero

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.zero.ZeroScreenActivity
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.ui.view.ZeroView
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class OutOfServiceFragment : BaseFragment() {
  override fun getTitle(): String = ""

  override fun getCancelIcon(): Int = R.drawable.icon_cancel_dark

  override val isCancelable: Boolean
    get() = true

  // The content is built in code, so there is no layout resource
  override fun getLayoutResId(): Int = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Logged in onCreate, so each creation of the fragment records the event once.
    AnalyticsTracker.trackEvent(R.string.anl_event_out_of_service)
  }

  override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
    val view = ZeroView(activity)
    view.setup(R.drawable.zero_out_of_service, R.string.out_of_service_title, R.string.out_of_service_description, R.string.out_of_service_action_first)
    // The whole view takes the tap. The tap is always logged, but proceed() is called only when
    // the host is a ZeroScreenActivity.
    view.setOnClickListener {
      AnalyticsTracker.trackEvent(R.string.anl_event_out_of_service_looking_forward)
      (activity as? ZeroScreenActivity)?.proceed()
    }
    return view
  }

}

/*
 * Shows the waiting-for-a-driver screen, with cancel text, cancel icon and sound chosen from the
 * SearchMode of the StateProvider found in onCreate. onResume starts a looping animation:
 * startScaleAnimation resets both circles, and when the light circle finishes growing it calls
 * postStartAnimation, which schedules the next run 800 ms later. The loop keeps going only while
 * the host reports active and the view is still bound. A missing provider or mode makes
 * searchState fall back to UNKNOWN.
 */
package com.zalretro.passenger.ui.fragment.booking.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import com.zalretro.common.util.ArgumentReader
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.R
import com.zalretro.passenger.data.booking.lookup.LookupRegistry
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity.SearchMode
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity.StateProvider
import com.zalretro.passenger.ui.fragment.BaseFragment
import com.zalretro.passenger.util.ConfigFormatter
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.sound.SoundPlayer

class SearchingFragment : BaseFragment() {

  /**
   * Milliseconds before the first animation after onResume.
   */
  private val shortDelay = 150

  /**
   * Milliseconds between the end of one pulse and the start of the next.
   */
  private val longDelay = 800

  private val overshootDuration = 650

  private val scaleDuration = 750

  private var stateProvider: StateProvider? = null

  /**
   * Resolved once on first access, without synchronization, so it must be read on the main thread
   * after rootView exists.
   */
  private val circleLight: View? by lazy(LazyThreadSafetyMode.NONE) {
    rootView.findViewById<View>(R.id.view_circle_light)
  }

  private val circleDark: View? by lazy(LazyThreadSafetyMode.NONE) {
    rootView.findViewById<View>(R.id.view_circle_dark)
  }

  private val textCancelWarning: TextView? by lazy(LazyThreadSafetyMode.NONE) {
    findTextView(R.id.text_cancel_warning)
  }

  /**
   * For UNKNOWN the warning is hidden, though its text is still set to the empty string from
   * getCancelText.
   */
  override fun refreshViews() {
    super.refreshViews()

    val state = searchState

    if (textCancelWarning != null) {
      val text = getCancelText(state)
      val noAction = state == SearchMode.UNKNOWN
      textCancelWarning?.text = text
      textCancelWarning?.let { ViewUtils.setVisible(it, !noAction) }
    }
  }

  /**
   * If fragmentHost is null or inactive, nothing is scheduled and the animation loop stops. The
   * delayed callback checks isViewBound because the view may be torn down before the delay
   * expires.
   */
  private fun postStartAnimation(immediate: Boolean) {
    val delay = if (immediate) shortDelay else longDelay
    val actionBarHost = fragmentHost ?: return
    if (actionBarHost.isActive()) {
      rootView.postDelayed({ if (isViewBound()) this@SearchingFragment.startScaleAnimation() }, delay.toLong())
    }
  }

  /**
   * Each run restarts from scale 0. The dark circle pops to its natural size with an overshoot.
   * The light circle grows linearly until it covers twice the longer screen edge. For example, a
   * 1080x1920 root and a 120 px light circle give 1920 / 120 * 2 = 32.
   */
  private fun startScaleAnimation() {
    circleLight?.scaleX = 0f
    circleLight?.scaleY = 0f
    circleDark?.scaleX = 0f
    circleDark?.scaleY = 0f

    val maxSize = Math.max(rootView.height, rootView.width).toFloat()
    val scale = maxSize / (circleLight?.height?.toFloat() ?: 0f) * 2

    circleDark?.animate()
        ?.setInterpolator(OvershootInterpolator())
        ?.setDuration(overshootDuration.toLong())
        ?.scaleX(1f)
        ?.scaleY(1f)
        ?.start()

    circleLight?.animate()
        ?.setInterpolator(LinearInterpolator())
        ?.setDuration(scaleDuration.toLong())
        ?.scaleX(scale)
        ?.scaleY(scale)
        ?.setListener(object : AnimatorListenerAdapter() {
          // Closes the loop: the next pulse is posted with the long delay.
          override fun onAnimationEnd(animation: Animator) {
            postStartAnimation(false)
          }
        })
        ?.start()
  }

  /**
   * Uses the data from ArgumentReader when present, and otherwise a StateProvider created by
   * reflection. The provider is assigned before super.onCreate so that any state read during the
   * base setup already sees it.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    var tempData: Any = StateProvider::class.java.newInstance()

    val dataFromRead = ArgumentReader.readData(arguments)
    if (dataFromRead != null) {
      tempData = dataFromRead
    }

    if (tempData == null) {
      Logger.log("Data was null")
      onDataMissing()

      tempData = StateProvider::class.java.newInstance()
    }

    stateProvider = tempData as StateProvider

    super.onCreate(savedInstanceState)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    AnalyticsTracker.trackScreen(R.string.anl_screen_searching_for_driver)
    // Any mode other than CLASSIC, including UNKNOWN, plays the pool sound.
    SoundPlayer.play(getSoundResId(searchState))
  }

  override fun onResume() {
    super.onResume()

    postStartAnimation(true)
  }

  private val searchState: SearchMode
    get() = stateProvider?.getSearchMode() ?: SearchMode.UNKNOWN

  override fun getLayoutId(): Int {
    return R.layout.fragment_searching_driver
  }

  override fun getTitle(): String {
    return getString(R.string.booking_searching_driver_title)
  }

  /**
   * 0 stands for no icon resource in every mode except CLASSIC.
   */
  override fun getCancelIcon(): Int {
    when (searchState) {
      SearchMode.CLASSIC -> return R.drawable.icon_cancel_white_42
      else -> return 0
    }
  }

  /**
   * CLASSIC text embeds the formatted configuration of the active lookup group. It returns an
   * empty string when there is no driverLookup and for modes other than CLASSIC and POOL.
   */
  private fun getCancelText(state: SearchMode): String {
    when (state) {
      SearchMode.CLASSIC -> {
        val driverLookup = LookupRegistry.driverLookup ?: return ""
        val booking = driverLookup.activeGroup
        val configuration = booking?.configuration
        return getString(R.string.booking_cancel_text_classic, ConfigFormatter.format(configuration))
      }
      SearchMode.POOL -> return getString(R.string.booking_cancel_text_pooled_short_full)
      else -> return ""
    }
  }

  private fun getSoundResId(state: SearchMode): Int {
    when (state) {
      SearchMode.CLASSIC -> return R.raw.sound_booking_classic
      else -> return R.raw.sound_booking_pool
    }
  }

  companion object {

    /**
     * Passes data to setData. onCreate later looks for the provider through ArgumentReader on the
     * fragment's arguments.
     */
    fun newInstance(data: StateProvider?): BaseFragment {
      val fragment = SearchingFragment()
      fragment.setData(data)
      return fragment
    }
  }
}

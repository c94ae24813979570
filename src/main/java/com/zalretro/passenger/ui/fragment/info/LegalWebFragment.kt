/*
 * Shows a legal web page whose WebViewClient intercepts every non-null link. The link goes first
 * to urlHandler; mailto links are sent to an email intent and the rest are loaded into the same
 * WebView. Inside AboutActivity, the view takes a top margin equal to the window's top inset and
 * sets the activity background.
 */
package com.zalretro.passenger.ui.fragment.info

import android.net.MailTo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalretro.common.util.IntentHelper
import com.zalretro.common.view.fragment.WebFragment
import com.zalretro.passenger.R
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.util.WindowInsetsHelper

class LegalWebFragment : WebFragment() {

  private val webViewClient: WebViewClient by lazy(LazyThreadSafetyMode.NONE) {
    buildWebViewClient()
  }

  private val defaultUrlHandler: UrlHandler by lazy(LazyThreadSafetyMode.NONE) {
    MailToUrlHandler()
  }

  override fun createWebViewClient(): WebViewClient {
    return webViewClient
  }

  val urlHandler: UrlHandler
    get() = defaultUrlHandler

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val activity = activity
    if (activity is AboutActivity) {
      // We do our own insets handling
      val lp = view.layoutParams as ViewGroup.MarginLayoutParams
      lp.topMargin = WindowInsetsHelper.getTopInset()
      view.layoutParams = lp

      activity.setBackgroundColorRes(R.color.background_about)
    }
  }

  private fun buildWebViewClient(): WebViewClient {
    return object : WebViewClient() {
      /**
       * Returning true for any non-null URL stops the WebView from loading it by itself.
       * Non-mailto links are loaded manually so they stay in this view. A null URL returns false
       * and falls back to default handling.
       */
      override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null) {
          if (!urlHandler.handleUrl(url) && view != null) {
            view.loadUrl(url)
          }
          return true
        }

        return false
      }
    }
  }

  /**
   * Reports true only for mailto URLs, so that the caller skips loading them.
   */
  private inner class MailToUrlHandler : LegalWebFragment.UrlHandler {
    override fun handleUrl(url: String): Boolean {
      val isMailTo = MailTo.isMailTo(url)
      if (isMailTo) {
        IntentHelper.sendEmail(activity, url)
      }
      return isMailTo
    }
  }

  /**
   * Returns true when the URL was fully handled and must not be loaded.
   */
  interface UrlHandler {
    fun handleUrl(url: String): Boolean
  }
}

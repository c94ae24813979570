package com.zalretro.common.view.fragment

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows one web page in a WebView.
 */
open class WebFragment : Fragment() {

    private var config = WebPageConfig()

    open fun createWebViewClient(): WebViewClient = WebViewClient()

    fun setConfig(config: WebPageConfig) {
        this.config = config
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.webViewClient = createWebViewClient()
        config.pageUrl?.let { webView.loadUrl(it) }
        return webView
    }

    class WebPageConfig {
        internal var pageUrl: String? = null
        internal var pageTitleId: Int = 0

        fun setUrl(url: String) {
            pageUrl = url
        }

        fun setTitleId(titleId: Int) {
            pageTitleId = titleId
        }
    }
}

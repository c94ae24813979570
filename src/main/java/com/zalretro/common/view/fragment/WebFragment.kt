/*
 * Builds a full-size WebView in code, gives it the client from createWebViewClient, and loads the
 * configured URL; subclasses override createWebViewClient to change how pages are handled. The
 * config must be set before onCreateView, because a later setConfig does not reload the page. On
 * resume, a non-zero title id becomes the host AppCompatActivity's action-bar title.
 */
package com.zalretro.common.view.fragment

import android.app.Fragment
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows one web page, as its [WebPageConfig] says.
 */
open class WebFragment : Fragment() {

    private var pageConfig: WebPageConfig? = null

    /** The page shown. */
    val webPageConfig: WebPageConfig?
        get() = pageConfig

    open fun createWebViewClient(): WebViewClient = WebViewClient()

    fun setConfig(config: WebPageConfig) {
        pageConfig = config
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(inflater.context)
        webView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.webViewClient = createWebViewClient()
        // A missing config or URL leaves the page blank.
        pageConfig?.url?.let { webView.loadUrl(it) }
        return webView
    }

    override fun onResume() {
        super.onResume()
        // A title id of 0, the default, means no title is set.
        pageConfig?.titleId?.takeIf { it != 0 }?.let { (activity as? AppCompatActivity)?.supportActionBar?.title = getString(it) }
    }

    /**
     * Mutable holder that is written only through its setters and read through url and titleId.
     */
    class WebPageConfig {
        private var pageUrl: String? = null
        private var pageTitleId = 0

        val url: String?
            get() = pageUrl

        val titleId: Int
            get() = pageTitleId

        fun setUrl(url: String) {
            pageUrl = url
        }

        fun setTitleId(titleId: Int) {
            pageTitleId = titleId
        }
    }
}

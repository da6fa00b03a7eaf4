/*
 * Shows a web page in a WebView under a title bar whose back button navigates up. The title and
 * URL come from the fragment arguments, read in onCreate before initView uses them.
 * configureWebView sets the WebView options before the page is loaded.
 */
package com.evlatro.syvatra.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.navigation.fragment.findNavController
import com.evlatro.common.base.IBaseFragment
import com.evlatro.common.base.mvp.IPresenter
import com.evlatro.common.view.PageTitleView
import databinding.FragmentWebBinding

/**
 * Web fragment.
 */
class WebFragment : IBaseFragment<FragmentWebBinding, IPresenter>() {

    override fun getViewBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentWebBinding {
        return FragmentWebBinding.inflate(inflater, parent, attachToParent)
    }

    override fun initView(viewBinding: FragmentWebBinding, savedInstanceState: Bundle?) {
        viewBinding.titleView
            .setTitle(title)
            .setOnPageTitleListener(object : PageTitleView.OnPageTitleListener {
                // Pops this fragment off the navigation stack.
                override fun onBackClick() {
                    this@WebFragment
                        .findNavController()
                        .navigateUp()
                }
            })

        viewBinding.webView.let { web ->
            configureWebView(web)
        }

        // The url argument is loaded; without one, this fixed URL is.
        viewBinding.webView.loadUrl(url.ifEmpty { "https://app.example/policy_en.html" })
    }

    /**
     * Turns on JavaScript, DOM storage and multiple windows, and turns off file and content
     * access, file-URL cross access and mixed content.
     */
    private fun configureWebView(web: WebView) {
        web.settings.apply {
            builtInZoomControls = true
            displayZoomControls = false
            domStorageEnabled = true
            setSupportMultipleWindows(true)
            allowFileAccess = false // Block file access by default
            allowContentAccess = false
            mediaPlaybackRequiresUserGesture = false
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            blockNetworkImage = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            textZoom = 100
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }
    }

    // ---------- Arguments ----------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments both values stay empty; a missing key also gives "", so the fixed URL
        // is loaded and the title is blank.
        arguments?.let {
            // The title is read from the "id" key.
            title = it.getString("id") ?: ""
            url = it.getString("url") ?: ""
        }
    }

    /**
     * Filled in onCreate and read in initView, which runs later.
     */
    private var title = ""
    private var url = ""

    override fun createPresenter(): Nothing? = null

}

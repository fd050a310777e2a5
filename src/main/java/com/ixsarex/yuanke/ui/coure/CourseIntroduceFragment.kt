/*
 * A fragment that shows one web page in a WebView. The page is set up in initView and loaded once
 * per view from the "url" argument; the WebView is destroyed with the view.
 */
package com.ixsarex.yuanke.ui.coure

import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import com.ixsarex.yuanke.base.BaseFragment
import com.renrolin.xingyun.R
import kotlinx.android.synthetic.main.fragment_course_introduce.*

/**
 * Shows the page at arguments "url" (a course or lesson introduction); stays blank when empty.
 */
class CourseIntroduceFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_course_introduce

    override fun initView(savedInstanceState: Bundle?) {
        // JavaScript and DOM storage are enabled so pages that depend on scripts and local storage
        // render in the WebView.
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        // Setting a plain WebViewClient makes links open inside this WebView instead of in an
        // external browser.
        mWebView.webViewClient = WebViewClient()
    }

    override fun load() {
        val url = arguments?.getString("url")
        // A null, empty or blank url loads nothing. Otherwise, spaces at either end are removed
        // before loading.
        if (!url.isNullOrBlank()) mWebView.loadUrl(url.trim())
    }

    override fun onLazyClick(v: View) {}

    override fun onDestroyView() {
        // Destroyed before super runs, while the synthetic view reference still resolves; the safe
        // call allows for a view that was never created.
        mWebView?.destroy()
        super.onDestroyView()
    }
}

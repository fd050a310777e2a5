/*
 * Shows the home site in a bridge WebView. initView turns on JavaScript and storage and registers
 * the openNewWebView handler, load then fetches the site, and onBackPressed steps back through the
 * page history before leaving Back to the host. A handler call copies url, title and showNav from
 * the page's JSON into a Bundle and starts BaseWebviewActivity with it.
 */
package com.ixsarex.yuanke.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import com.ixsarex.yuanke.base.BaseFragment
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.renrolin.xingyun.R
import kotlinx.android.synthetic.main.fragment_home_web.*
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The home tab: the H5 home site in a bridge WebView. Pages the site asks for ("openNewWebView")
 * open in BaseWebviewActivity; Back walks the web history first.
 */
class HomeWebFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_home_web

    override fun initView(savedInstanceState: Bundle?) {
        val settings = mWebview.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        mWebview.setBackgroundColor(Color.WHITE)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebview.setWebViewClient(WebViewClient())
        mWebview.registerHandler("openNewWebView", object : WVJBWebView.WVJBHandler<JSONObject, Any> {
            override fun handler(data: JSONObject, callback: WVJBWebView.WVJBResponseCallback<Any>?) {
                val bundle = Bundle()
                bundle.putString("url", data.optString("url"))
                bundle.putString("title", data.optString("title"))
                // The page's showNav becomes showTitle; optBoolean gives false when the key is
                // missing, so there is then no title bar.
                bundle.putBoolean("showTitle", data.optBoolean("showNav"))
                startActivity(BaseWebviewActivity::class.java, bundle)
            }
        })
    }

    override fun load() {
        mWebview.loadUrl("http://home.sample.example")
    }

    override fun onBackPressed(): Boolean {
        val web: WVJBWebView? = mWebview
        // Returning false tells the caller that Back was not used here, including before the view
        // exists.
        if (web == null || !web.canGoBack()) return false
        web.goBack()
        return true
    }

    override fun onLazyClick(v: View) {}

    override fun onDestroyView() {
        // The WebView is destroyed before the fragment's view is torn down.
        mWebview?.destroy()
        super.onDestroyView()
    }
}

/*
 * Robolectric tests drive the in-app web page activity through its JavaScript bridge. Each test
 * opens BaseWebviewActivity on a URL served by the test backend and calls named handlers on its
 * WVJBWebView, as page script would. It then checks the Android side (started activities,
 * clipboard, finishing) or the last script the app evaluated. A handler's reply is awaited by
 * polling that script for the callback id passed with the call. The payment test also feeds a
 * WeChat payment result through the SDK's message channel into WXPayEntryActivity and checks the
 * toasts, the dialog count and the page's later alert.
 */
package com.ixsarex.yuanke

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.TextView
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.renrolin.xingyun.R
import com.renrolin.xingyun.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import wendu.webviewjavascriptbridge.WVJBWebView

class WebBridgeTest : AppTest() {
    /**
     * setup() takes the activity through create, start and resume, so the page has been told to
     * load before any handler is called.
     */
    private fun web(url: String) = Robolectric.buildActivity(BaseWebviewActivity::class.java,
        Intent().putExtra("url", url).putExtra("title", "文章详情").putExtra("showTitle", true)).setup().get()

    private val BaseWebviewActivity.page get() = findViewById<WVJBWebView>(R.id.mWebview)

    /** The last script the app ran in the page: handler replies and calls into the page. */
    private val BaseWebviewActivity.js get() = shadowOf(page).lastEvaluatedJavascript ?: ""

    @Test
    fun pageHandlersOpenPagesCopyAndLikeReadFullTextAskForLoginAndClose() {
        login()
        val url = backend.address() + "h5/article/1"
        val web = web(url)
        assertEquals(url, shadowOf(web.page).lastLoadedUrl)
        assertEquals("文章详情", web.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.page.settings.mixedContentMode) // no plain-HTTP scripts in a secure page

        // An empty callback id awaits no reply, so the started activity is checked right after the
        // call.
        web.page.call("openNewWebView", """{"url":"${backend.address()}h5/vip","title":"会员中心","showNav":true}""", "")
        val next = shadowOf(web).nextStartedActivity
        assertEquals(BaseWebviewActivity::class.java.name, next.component?.className)
        assertEquals(backend.address() + "h5/vip", next.getStringExtra("url"))
        assertEquals("会员中心", next.getStringExtra("title"))
        assertTrue(next.getBooleanExtra("showTitle", false))
        assertTrue(!web.isFinishing)

        web.page.call("copyText", """{"aid":"1","full":"清晨的十分钟决定一天的节奏。"}""", "cb1")
        // Only the latest evaluated script is kept, so each call gets its own callback id to tell
        // its reply apart from earlier ones.
        waitFor { web.js.contains("cb1") }
        val clip = web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("清晨的十分钟决定一天的节奏。", clip.text.toString())

        web.page.call("fullText", """{"aid":"3"}""", "cb2")
        waitFor { web.js.contains("cb2") }
        assertTrue(web.js, web.js.contains("写下来的想法才能被检验。每天写三百字，思路会越来越清楚。"))

        web.page.call("showLogin", null, "")
        assertEquals(LoginActivity::class.java.name, web.started())
        web.page.call("closeWebView", null, "")
        assertTrue(web.isFinishing)

        // The first activity is already finishing, so a fresh one is needed to test the back
        // arrow.
        val other = web(url)
        other.findViewById<View>(R.id.iv_left).performClick() // the title bar's back arrow
        assertTrue(other.isFinishing)
    }

    /** WeChat answers a payment by starting the app's WXPayEntryActivity with a signed message, as its SDK sends it. */
    private fun weChatPayResult(errCode: Int) {
        val extras = Bundle().apply {
            // PayResp.toBundle writes the result code into the extras that WXPayEntryActivity
            // reads.
            PayResp().also { it.errCode = errCode }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = extras
        })
        // Under Robolectric the activity started by send is only recorded, so it is built from
        // that intent to make it handle the result.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    @Test
    fun weChatPayResultMakesTheVipPageQueryItsOrder() {
        login()
        val web = web(backend.address() + "h5/vip")
        web.page.call("iapBuyClick", """{"buy":"vip_month"}""", "cb3")
        waitFor { web.js.contains("cb3") } // order placed, pay parameters fetched, WeChat asked

        // Shown dialogs pile up over the test, so later counts are compared with this baseline.
        val dialogs = ShadowDialog.getShownDialogs().size
        // A nonzero code must give only the failure toast and no new dialog.
        weChatPayResult(-2)
        assertEquals("支付失败，请检查微信", ShadowToast.getTextOfLatestToast())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size) // no "查询中..." query

        weChatPayResult(0)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
        // event 19: the page asks the server about its order; this backend never reports it paid
        waitFor { web.js.contains("showAlert") }
    }
}

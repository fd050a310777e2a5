/*
 * Drives the course details screen against the backend through three purchase paths: a free course
 * bought with one tap, a paid course whose WeChat payment the backend cannot confirm, and lessons
 * that stay locked until their course is bought. Each test registers a new user and opens the
 * details screen for one course id. It then reads the buy button tv_purchased, the catalog rows,
 * and the toasts or dialogs that follow. Opening a second details screen at the end checks what
 * the backend kept, not only what the open screen shows.
 */
package com.ixsarex.yuanke

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixsarex.yuanke.ui.coure.PlayVideoCourseActivity
import com.renrolin.xingyun.R
import com.renrolin.xingyun.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class CourseDetailsTest : AppTest() {
    @Test
    fun freeCourseIsBoughtAtOnce() {
        registerNewUser("654321")
        val a = details(course("101"))
        val buy = a.findViewById<TextView>(R.id.tv_purchased)
        assertEquals("免费购买", buy.text.toString())
        // Row 1 is the second lesson in the catalog; while the course is unbought it shows its buy
        // marker, and after the purchase the test expects that marker gone and the play marker
        // shown.
        assertEquals(View.VISIBLE, catalog(a).row(1).findViewById<View>(R.id.tv_buy).visibility)
        buy.performClick()
        waitFor { buy.text.toString() == "已购买" }
        // The bought state also disables the button.
        assertFalse(buy.isEnabled)
        // the refreshed detail unlocks the lessons in the catalog
        waitFor { catalog(a).row(1).findViewById<View>(R.id.tv_play).visibility == View.VISIBLE }
        assertEquals(View.GONE, catalog(a).row(1).findViewById<View>(R.id.tv_buy).visibility)
        // the server holds it: a fresh screen shows it bought
        assertEquals("已购买", details(course("101")).findViewById<TextView>(R.id.tv_purchased).text.toString())
    }

    @Test
    fun paidCourseStaysUnboughtWhilePaymentIsUnconfirmed() {
        registerNewUser("654321")
        val a = details(course("103"))
        val buy = a.findViewById<TextView>(R.id.tv_purchased)
        assertEquals("支付49.9元", buy.text.toString())
        buy.performClick()
        // The pay dialog is found as a DialogFragment on the activity; its amount line shows the
        // same price in a different format from the button text.
        val dlg = a.fragmentView<DialogFragment>()
        assertEquals("支付：49.9元", dlg.text(R.id.tv_zf))
        dlg.findViewById<View>(R.id.rb_wxpay).performClick()
        dlg.findViewById<View>(R.id.tv_makepay).performClick()
        // makePay answers with a WeChat order, handed to the WeChat SDK (not installed here)
        waitFor { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") } }
        // WeChat reports success; the app asks the backend, which has no payment
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        // The failed query is reported as the message of the latest platform dialog, not as a
        // toast, so the wait polls that dialog's message view until the exact text appears.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "支付查询失败，再次确定查询或联系客服" }
        // An unconfirmed payment must leave the button showing the price and enabled, and a new
        // screen must still show the course unbought.
        assertEquals("支付49.9元", buy.text.toString())
        assertTrue(buy.isEnabled)
        assertEquals("支付49.9元", details(course("103")).findViewById<TextView>(R.id.tv_purchased).text.toString())
    }

    @Test
    fun needPayLessonsAreBlockedUntilBought() {
        registerNewUser("654321")
        val a = details(course("102"))
        val rows = catalog(a)
        // Row 1 is a need-pay lesson: tapping it shows a toast and starts no activity, unlike the
        // free lesson in row 0.
        rows.row(1).performClick()
        assertEquals("请购买", ShadowToast.getTextOfLatestToast())
        assertNull(lastStarted())
        rows.row(0).performClick() // the free lesson opens
        assertEquals(PlayVideoCourseActivity::class.java.name, lastStarted()?.component?.className)
        // a locked lesson in the history is blocked too
        report("1022", 1000)
        val list = history(1)
        // Clears the catalog's earlier toast so the next assertion can only see a toast raised by
        // the history row.
        ShadowToast.reset()
        list.row(0).performClick()
        assertEquals("请购买", ShadowToast.getTextOfLatestToast())
        assertNull(lastStarted())
    }
}

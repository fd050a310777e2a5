package com.ixsarex.yuanke

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.CourseDataPage
import com.ixsarex.yuanke.model.PlayhistoryLog
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.coure.CourseCatalogFragment
import com.ixsarex.yuanke.ui.coure.CourseDetailsActivity
import com.ixsarex.yuanke.ui.coure.PlayVideoCourseActivity
import com.ixsarex.yuanke.ui.coure.PlayhistoryActivity
import com.ixsarex.yuanke.ui.login.RegisterActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.xingyun.R
import com.renrolin.xingyun.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Random

// Helpers shared by CourseDetailsTest, PlayLessonTest and HistoryTest.

/** Registers a new phone number through the register screen (SMS code from the backend's outbox), then logs in. */
fun AppTest.t3NewUser() {
    val phone = "15" + String.format("%09d", Random().nextInt(1_000_000_000))
    val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
    reg.findViewById<EditText>(R.id.edit_phone).setText(phone)
    val send = reg.findViewById<TextView>(R.id.send_msg_code)
    send.performClick() // a fresh install has no access token yet: this request only fetches one (402)
    waitFor { !SPUtils.getInstance().getString("authentication").isNullOrEmpty() }
    t3Idle(1)
    send.performClick()
    waitFor { !send.isEnabled } // the countdown runs once the code is sent
    reg.findViewById<EditText>(R.id.edt_msg_code).setText(AppTest.backend.lastSmsCode(phone))
    reg.findViewById<EditText>(R.id.edit_psw).setText("654321")
    reg.findViewById<CheckBox>(R.id.ck_xy).isChecked = true
    reg.findViewById<View>(R.id.tv_register).performClick()
    waitFor { reg.isFinishing }
    login(phone, "654321")
    t3Started()
}

/** The activity started last (earlier starts are dropped); null when none since the last call. */
fun t3Started(): Intent? {
    var last: Intent? = null
    while (true) last = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return last
}

fun t3Idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** The course as the app's course list gets it from the backend. */
fun AppTest.t3Course(id: String): Course {
    var found: Course? = null
    HttpRes.requestGet("course", hashMapOf("size" to "20"), object : CustomCallBack<CourseDataPage>() {
        override fun onSuccess(page: CourseDataPage) { found = page.page_data.first { it.course_id == id } }
    })
    waitFor { found != null }
    return found!!
}

/** Reports progress the way the players do (lessonDone). */
fun AppTest.t3Report(lessonId: String, done: Long) {
    var ok = false
    HttpRes.requestPost("lessonDone", hashMapOf("lesson_id" to lessonId, "lesson_type" to "1", "lesson_done" to "$done"),
        object : CustomCallBack<Any>() { override fun onSuccess(t: Any) { ok = true } })
    waitFor { ok }
}

fun AppTest.t3History(): List<PlayhistoryLog> {
    var rows: List<PlayhistoryLog>? = null
    HttpRes.requestGet("lessonHistory", null, object : CustomCallBack<List<PlayhistoryLog>>() {
        override fun onSuccess(l: List<PlayhistoryLog>) { rows = l }
    })
    waitFor { rows != null }
    return rows!!
}

fun AppTest.t3Details(c: Course): CourseDetailsActivity {
    val a = Robolectric.buildActivity(CourseDetailsActivity::class.java, Intent().putExtra("coure", c)).setup().get()
    waitFor { a.supportFragmentManager.fragments.any { it is CourseCatalogFragment && it.view != null } }
    return a
}

fun t3Catalog(a: FragmentActivity): RecyclerView =
    a.supportFragmentManager.fragments.first { it is CourseCatalogFragment }.requireView().findViewById(R.id.mRecyclerView)

/** Row i of a list, laid out. */
fun RecyclerView.t3Row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun View.t3Text(id: Int) = findViewById<TextView>(id).text.toString()

/** Builds the activity started last, checking its class. */
fun <T : Activity> t3Open(cls: Class<T>): T {
    val i = t3Started()
    assertEquals(cls.name, i?.component?.className)
    return Robolectric.buildActivity(cls, i).setup().get()
}

class CourseDetailsTest : AppTest() {
    @Test
    fun freeCourseIsBoughtAtOnce() {
        t3NewUser()
        val a = t3Details(t3Course("101"))
        val buy = a.findViewById<TextView>(R.id.tv_purchased)
        assertEquals("免费购买", buy.text.toString())
        assertEquals(View.VISIBLE, t3Catalog(a).t3Row(1).findViewById<View>(R.id.tv_buy).visibility)
        buy.performClick()
        waitFor { buy.text.toString() == "已购买" }
        assertFalse(buy.isEnabled)
        // the refreshed detail unlocks the lessons in the catalog
        waitFor { t3Catalog(a).t3Row(1).findViewById<View>(R.id.tv_play).visibility == View.VISIBLE }
        assertEquals(View.GONE, t3Catalog(a).t3Row(1).findViewById<View>(R.id.tv_buy).visibility)
        // the server holds it: a fresh screen shows it bought
        assertEquals("已购买", t3Details(t3Course("101")).findViewById<TextView>(R.id.tv_purchased).text.toString())
    }

    @Test
    fun paidCourseStaysUnboughtWhilePaymentIsUnconfirmed() {
        t3NewUser()
        val a = t3Details(t3Course("103"))
        val buy = a.findViewById<TextView>(R.id.tv_purchased)
        assertEquals("支付49.9元", buy.text.toString())
        buy.performClick()
        waitFor { a.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        val dlg = a.supportFragmentManager.fragments.first { it is DialogFragment }.requireView()
        assertEquals("支付：49.9元", dlg.t3Text(R.id.tv_zf))
        dlg.findViewById<View>(R.id.rb_wxpay).performClick()
        dlg.findViewById<View>(R.id.tv_makepay).performClick()
        // makePay answers with a WeChat order, handed to the WeChat SDK (not installed here)
        waitFor { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") } }
        // WeChat reports success; the app asks the backend, which has no payment
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "支付查询失败，再次确定查询或联系客服" }
        assertEquals("支付49.9元", buy.text.toString())
        assertTrue(buy.isEnabled)
        assertEquals("支付49.9元", t3Details(t3Course("103")).findViewById<TextView>(R.id.tv_purchased).text.toString())
    }

    @Test
    fun needPayLessonsAreBlockedUntilBought() {
        t3NewUser()
        val a = t3Details(t3Course("102"))
        val rows = t3Catalog(a)
        rows.t3Row(1).performClick()
        assertEquals("请购买", ShadowToast.getTextOfLatestToast())
        assertNull(t3Started())
        rows.t3Row(0).performClick() // the free lesson opens
        assertEquals(PlayVideoCourseActivity::class.java.name, t3Started()?.component?.className)
        // a locked lesson in the history is blocked too
        t3Report("1022", 1000)
        val h = Robolectric.buildActivity(PlayhistoryActivity::class.java).setup().get()
        val list = h.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        ShadowToast.reset()
        list.t3Row(0).performClick()
        assertEquals("请购买", ShadowToast.getTextOfLatestToast())
        assertNull(t3Started())
    }
}

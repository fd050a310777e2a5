package com.ixsarex.yuanke

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.CourseDataPage
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.coure.CourseCatalogFragment
import com.ixsarex.yuanke.ui.coure.CourseDetailsActivity
import com.ixsarex.yuanke.ui.coure.PlayhistoryActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.ui.login.RegisterActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.xingyun.R
import com.zhouyou.http.EasyHttp
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import yuanke.backend.Backend
import java.time.Duration

/** Base of the app tests: the backend stand-in runs in-process and the app is pointed at it; shared steps. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var backend: Backend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (!::backend.isInitialized) backend = Backend.start()
            System.setProperty("yuanke.baseUrl", backend.baseUrl())
        }
    }

    /** Screens of earlier tests stay registered on the process-wide bus: start each test with a fresh one. */
    @Before
    fun freshEventBus() {
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    fun sp(key: String) = SPUtils.getInstance().getString(key)

    /** Fills in the login screen and taps login, as a user does. */
    fun submitLogin(mobile: String, password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        type(R.id.edit_phone, mobile)
        type(R.id.edit_psw, password)
        findViewById<View>(R.id.tv_login).performClick()
    }

    /** Logs in through the login screen and waits for the stored session. */
    fun login(mobile: String = "13800000001", password: String = "123456") {
        submitLogin(mobile, password)
        waitFor { !sp("loginusertoken").isNullOrEmpty() }
    }

    /** Logs in and forgets the screens started so far. */
    fun loggedIn(mobile: String = "13800000001", password: String = "123456") {
        login(mobile, password)
        lastStarted()
    }

    /** Runs the main looper until [done] holds; OkHttp answers on its own threads. */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Runs the main looper's clock on by [ms]. */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Clicks as a user does, a second after the last one (the screens drop repeats within 500 ms). */
    fun Activity.click(id: Int) {
        idle(1000)
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Passes the app's calls through [f] for the rest of the test (each test's app start makes a new client). */
    fun intercept(f: (Interceptor.Chain) -> Response) = EasyHttp.getInstance().let { h ->
        EasyHttp::class.java.getDeclaredField("client").apply { isAccessible = true }
            .set(h, h.okHttpClient.newBuilder().addInterceptor { f(it) }.build())
    }

    /** Answers the call with this reply body instead of the backend. */
    fun Interceptor.Chain.reply(json: String): Response = Response.Builder().request(request()).protocol(Protocol.HTTP_1_1)
        .code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), json)).build()

    fun toast(text: String) {
        waitFor { ShadowToast.getTextOfLatestToast() == text }
        ShadowToast.reset()
    }

    /** Class of the activity started last, taken off Robolectric's list (one list for the whole app). */
    fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

    /** The activity started last, earlier starts dropped; null when none since the last call. */
    fun lastStarted(): Intent? = shadowOf(app).nextStartedActivity.also { while (shadowOf(app).nextStartedActivity != null) Unit }

    /** The codes of the bus events posted from now on. */
    fun busCodes(): List<Int> = mutableListOf<Int>().also { codes ->
        EventBus.getDefault().register(object { @Subscribe fun on(e: EventBusEvent) { codes += e.code } })
    }

    fun newMobile() = "17" + (System.nanoTime() / 1000 % 1_000_000_000).toString().padStart(9, '0')

    /** Asks for a code with the screen's button. Without an access token the first ask is refused with
     *  402, which fetches one; the user then asks again. */
    fun Activity.askCode(mobile: String) {
        type(R.id.edit_phone, mobile)
        if (sp("authentication").isNullOrEmpty()) {
            click(R.id.send_msg_code)
            waitFor { !sp("authentication").isNullOrEmpty() }
        }
        click(R.id.send_msg_code)
    }

    /** Asks for a code and reads it from the backend's outbox once the button counts down. */
    fun Activity.sendCode(mobile: String): String {
        askCode(mobile)
        waitFor { !findViewById<TextView>(R.id.send_msg_code).isEnabled }
        return backend.lastSmsCode(mobile)
    }

    /** Registers [mobile] through the register screen; returns the screen once it closes. */
    fun register(mobile: String, password: String) = Robolectric.buildActivity(RegisterActivity::class.java).setup().get().apply {
        type(R.id.edt_msg_code, sendCode(mobile))
        type(R.id.edit_psw, password)
        click(R.id.ck_xy)
        click(R.id.tv_register)
        waitFor { isFinishing }
    }

    /** Registers a new phone number, logs in with it and returns it. */
    fun registerNewUser(password: String) = newMobile().also { register(it, password); loggedIn(it, password) }

    /** The courses the app's course list gets from the backend for these query parameters. */
    fun courses(vararg query: Pair<String, String>): List<Course> {
        var found: List<Course>? = null
        HttpRes.requestGet("course", hashMapOf(*query), object : CustomCallBack<CourseDataPage>() {
            override fun onSuccess(page: CourseDataPage) { found = page.page_data }
        })
        waitFor { found != null }
        return found!!
    }

    fun course(id: String) = courses("size" to "20").first { it.course_id == id }

    /** Reports progress the way the players do (lessonDone). */
    fun report(lessonId: String, done: Long) {
        var ok = false
        HttpRes.requestPost("lessonDone", hashMapOf("lesson_id" to lessonId, "lesson_type" to "1", "lesson_done" to "$done"),
            object : CustomCallBack<Any>() { override fun onSuccess(t: Any) { ok = true } })
        waitFor { ok }
    }

    /** The view of the activity's first fragment of type F, once one has a view. */
    inline fun <reified F : Fragment> FragmentActivity.fragmentView(): View {
        waitFor { supportFragmentManager.fragments.any { it is F && it.view != null } }
        return supportFragmentManager.fragments.first { it is F }.requireView()
    }

    fun details(c: Course): CourseDetailsActivity =
        Robolectric.buildActivity(CourseDetailsActivity::class.java, Intent().putExtra("coure", c)).setup().get()
            .apply { fragmentView<CourseCatalogFragment>() }

    fun catalog(a: FragmentActivity): RecyclerView =
        a.supportFragmentManager.fragments.first { it is CourseCatalogFragment }.requireView().findViewById(R.id.mRecyclerView)

    /** The play-history screen's list, once it holds [rows] rows. */
    fun history(rows: Int): RecyclerView {
        val list = Robolectric.buildActivity(PlayhistoryActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == rows }
        return list
    }

    /** Lays the list out at a screen's size, so its rows exist. */
    fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /** Row i of a list, laid out. */
    fun RecyclerView.row(i: Int): View {
        layOut()
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Row i of a list as it is laid out now; null when it is not. */
    fun RecyclerView.shownRow(i: Int) = findViewHolderForAdapterPosition(i)?.itemView
    fun RecyclerView.text(i: Int, id: Int) = shownRow(i)?.findViewById<TextView>(id)?.text?.toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}

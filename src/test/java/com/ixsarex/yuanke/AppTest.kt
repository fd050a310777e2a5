package com.ixsarex.yuanke

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.xingyun.R
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yuanke.backend.Backend

/** Base of the app tests: the backend stand-in runs in-process and the app is pointed at it. */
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

    /** Logs in through the login screen, as a user does, and waits for the stored session. */
    fun login(mobile: String = "13800000001", password: String = "123456") {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edit_phone).setText(mobile)
        login.findViewById<EditText>(R.id.edit_psw).setText(password)
        login.findViewById<View>(R.id.tv_login).performClick()
        waitFor { !SPUtils.getInstance().getString("loginusertoken").isNullOrEmpty() }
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
}

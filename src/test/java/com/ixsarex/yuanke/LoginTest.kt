package com.ixsarex.yuanke

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.xingyun.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Form helpers shared by the login, register and reset tests. */
abstract class UserFlowTest : AppTest() {
    fun sp(key: String) = SPUtils.getInstance().getString(key)
    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Clicks as a user does, a second after the last one (the screens drop repeats within 500 ms). */
    fun Activity.click(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in and forgets the screens that started (Robolectric keeps one list for the whole app). */
    fun loggedIn() {
        login()
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    }

    fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

    fun toast(text: String) {
        waitFor { ShadowToast.getTextOfLatestToast() == text }
        ShadowToast.reset()
    }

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

    fun newMobile() = "17" + (System.nanoTime() / 1000 % 1_000_000_000).toString().padStart(9, '0')
}

class LoginTest : UserFlowTest() {
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun passwordLogin() {
        val events = mutableListOf<Int>()
        EventBus.getDefault().register(object { @Subscribe fun on(e: EventBusEvent) { events += e.code } })
        val login = loginScreen()
        login.type(R.id.edit_phone, "13800000002")
        login.type(R.id.edit_psw, "123456")
        login.click(R.id.tv_login)
        waitFor { login.isFinishing }
        assertEquals("13800000002", UserInfo.userInfo?.lguser_mobile)
        assertEquals(UserInfo.userInfo?.lguser_token, sp("loginusertoken"))
        assertEquals(listOf(18), events)
        assertEquals(MainActivity::class.java.name, login.started())
    }

    @Test
    fun smsCodeLogin() {
        val login = loginScreen()
        login.click(R.id.tv_send_code_login)
        assertEquals(View.GONE, login.findViewById<View>(R.id.edit_psw).visibility)
        login.type(R.id.edt_msg_code, login.sendCode("13800000001"))
        login.click(R.id.tv_login)
        waitFor { login.isFinishing }
        assertEquals("13800000001", UserInfo.userInfo?.lguser_mobile)
        assertEquals(MainActivity::class.java.name, login.started())
    }

    @Test
    fun loginChecksAndRefusals() {
        val login = loginScreen()
        login.click(R.id.tv_login)
        toast("请输入手机号")
        login.type(R.id.edit_phone, "13800000001")
        login.click(R.id.tv_login)
        toast("请输入密码")
        login.type(R.id.edit_psw, "654321")
        login.click(R.id.tv_login)
        toast("密码错误")
        login.type(R.id.edit_phone, "13900000000")
        login.click(R.id.tv_login)
        toast("该手机号未注册")

        login.click(R.id.tv_send_code_login)
        login.type(R.id.edit_phone, "13800000001")
        login.click(R.id.tv_login)
        toast("请输入验证码")
        login.type(R.id.edt_msg_code, "123456")
        login.click(R.id.tv_login)
        toast("请先获取验证码")
        val code = login.sendCode("13800000001")
        login.type(R.id.edt_msg_code, if (code == "000000") "111111" else "000000")
        login.click(R.id.tv_login)
        toast("验证码错误")
        assertNull(sp("loginusertoken"))
        assertFalse(login.isFinishing)
    }

    /** Requests carry the access token as "TOKEN base64(test:token)"; an unknown one is refused with 402,
     *  which stores a fresh token, and the next try goes through with it. */
    @Test
    fun staleAccessTokenIsReplaced() {
        SPUtils.getInstance().put("authentication", "stale")
        val login = loginScreen()
        login.type(R.id.edit_phone, "13800000001")
        login.type(R.id.edit_psw, "123456")
        login.click(R.id.tv_login)
        waitFor { sp("authentication") != "stale" }
        assertFalse(sp("authentication").isNullOrEmpty())
        assertFalse(login.isFinishing)
        login.click(R.id.tv_login)
        waitFor { login.isFinishing }
        assertEquals("13800000001", UserInfo.userInfo?.lguser_mobile)
    }
}

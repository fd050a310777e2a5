/*
 * Drives LoginActivity through password login, SMS-code login, the input checks and refusals, and
 * the retry after a rejected access token. Each test types into the fields, taps tv_login and
 * waits for the screen to finish. Success is read from three places: UserInfo.userInfo, the token
 * stored under loginusertoken, and the MainActivity started next. A refusal is read from the toast
 * text and the absence of a stored token.
 */
package com.ixsarex.yuanke

import android.view.View
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.xingyun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : AppTest() {
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun passwordLogin() {
        val events = busCodes()
        val login = loginScreen()
        login.type(R.id.edit_phone, "13800000002")
        login.type(R.id.edit_psw, "123456")
        login.click(R.id.tv_login)
        waitFor { login.isFinishing }
        assertEquals("13800000002", UserInfo.userInfo?.lguser_mobile)
        assertEquals(UserInfo.userInfo?.lguser_token, sp("loginusertoken"))
        // A successful login posts exactly one bus event, with code 18.
        assertEquals(listOf(18), events)
        assertEquals(MainActivity::class.java.name, login.started())
    }

    @Test
    fun smsCodeLogin() {
        val login = loginScreen()
        login.click(R.id.tv_send_code_login)
        // Switching to code login hides the password field.
        assertEquals(View.GONE, login.findViewById<View>(R.id.edit_psw).visibility)
        // The code returned by sendCode for this number is typed into the code field.
        login.type(R.id.edt_msg_code, login.sendCode("13800000001"))
        login.click(R.id.tv_login)
        waitFor { login.isFinishing }
        assertEquals("13800000001", UserInfo.userInfo?.lguser_mobile)
        assertEquals(MainActivity::class.java.name, login.started())
    }

    @Test
    fun loginChecksAndRefusals() {
        val login = loginScreen()
        // The checks run in order: empty phone, then empty password, then wrong password, then an
        // unregistered number typed with that same password.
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
        // A code typed before any was requested is refused.
        toast("请先获取验证码")
        val code = login.sendCode("13800000001")
        // Types a code that differs from the issued one, whatever the issued code is.
        login.type(R.id.edt_msg_code, if (code == "000000") "111111" else "000000")
        login.click(R.id.tv_login)
        toast("验证码错误")
        // None of the refusals stores a token or closes the screen.
        assertNull(sp("loginusertoken"))
        assertFalse(login.isFinishing)
    }

    /** Requests carry the access token as "TOKEN base64(test:token)"; an unknown one is refused with 402,
     *  which stores a fresh token, and the next try goes through with it. */
    @Test
    fun staleAccessTokenIsReplaced() {
        // Stores an access token the backend does not know.
        SPUtils.getInstance().put("authentication", "stale")
        val login = loginScreen()
        login.type(R.id.edit_phone, "13800000001")
        login.type(R.id.edit_psw, "123456")
        login.click(R.id.tv_login)
        waitFor { sp("authentication") != "stale" }
        assertFalse(sp("authentication").isNullOrEmpty())
        // The refused request does not log in, and the screen stays open until the login is tapped
        // again.
        assertFalse(login.isFinishing)
        login.click(R.id.tv_login)
        waitFor { login.isFinishing }
        assertEquals("13800000001", UserInfo.userInfo?.lguser_mobile)
    }
}

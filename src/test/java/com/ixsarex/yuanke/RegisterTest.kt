/*
 * Covers registration, password reset and their input checks against the test backend. The flows
 * run through AppTest helpers such as register, login, sendCode and type. A successful register or
 * reset ends by starting LoginActivity. The check tests tap submit after each partial fill and
 * expect the toast for the first rule that is still broken, so the order of the fills follows the
 * order in which the screens check their fields.
 */
package com.ixsarex.yuanke

import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.ui.login.PswResetActivity
import com.ixsarex.yuanke.ui.login.RegisterActivity
import com.renrolin.xingyun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class RegisterTest : AppTest() {
    @Test
    fun registerThenLogin() {
        val mobile = newMobile()
        // Registering leads to the login screen rather than logging in directly, so login is a
        // separate step.
        assertEquals(LoginActivity::class.java.name, register(mobile, "abc123").started())
        login(mobile, "abc123")
        assertEquals(mobile, UserInfo.userInfo?.lguser_mobile)
    }

    @Test
    fun passwordReset() {
        val mobile = newMobile()
        assertEquals(LoginActivity::class.java.name, register(mobile, "first1").started())
        val reset = Robolectric.buildActivity(PswResetActivity::class.java).setup().get()
        // The code sent to this number is typed back into the form.
        reset.type(R.id.edt_msg_code, reset.sendCode(mobile))
        reset.type(R.id.edit_psw, "second2")
        reset.type(R.id.next_edit_psw, "second2")
        reset.click(R.id.tv_submit)
        // The reset screen finishes only after the server accepts the new password.
        waitFor { reset.isFinishing }
        assertEquals(LoginActivity::class.java.name, reset.started())
        login(mobile, "second2")
        assertEquals(mobile, UserInfo.userInfo?.lguser_mobile)
    }

    @Test
    fun registerChecks() {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        reg.click(R.id.tv_register)
        toast("请输入手机号")
        reg.type(R.id.edit_phone, newMobile())
        reg.click(R.id.tv_register)
        toast("请输入验证码")
        reg.type(R.id.edt_msg_code, "123456")
        reg.click(R.id.tv_register)
        // A typed code is refused until one has actually been requested on this screen.
        toast("请先获取验证码")
        // The backend already holds 13800000001, so asking for a code is refused with a toast.
        reg.askCode("13800000001")
        toast("该手机号已注册")
        reg.type(R.id.edt_msg_code, reg.sendCode(newMobile()))
        reg.click(R.id.tv_register)
        toast("请输入密码")
        reg.type(R.id.edit_psw, "12345")
        reg.click(R.id.tv_register)
        toast("密码长度不能小于6位")
        reg.type(R.id.edit_psw, "123456")
        reg.click(R.id.tv_register)
        // Every field now passes, so only the agreement, which was never ticked, blocks the
        // submit.
        toast("您必须同意注册协议")
        assertFalse(reg.isFinishing)
    }

    @Test
    fun resetChecks() {
        val reset = Robolectric.buildActivity(PswResetActivity::class.java).setup().get()
        reset.type(R.id.edt_msg_code, reset.sendCode("13800000002"))
        reset.click(R.id.tv_submit)
        toast("请输入密码")
        reset.type(R.id.edit_psw, "12345")
        reset.type(R.id.next_edit_psw, "12345")
        reset.click(R.id.tv_submit)
        toast("密码长度不能小于6位")
        // Both lengths now pass, but the two entries differ (123456 and 123457).
        reset.type(R.id.next_edit_psw, "123457")
        reset.type(R.id.edit_psw, "123456")
        reset.click(R.id.tv_submit)
        toast("两次输入的不一致")
        assertFalse(reset.isFinishing)
    }
}

/*
 * Exercises the "me" tab of MainActivity: nickname and avatar edits, sign-out, account removal,
 * the update row, and teardown while work is pending. meTab opens the host, taps the me tab and
 * waits for the nickname view, so later lookups find the fragment's views. Nickname edits go
 * through an AlertDialog whose text field is found by walking its view tree. Avatar changes are
 * fed back as an image-picker result and then read back from the stored URL. The last test
 * collects any exception sent to RxJava's global error handler while the screen is torn down.
 */
package com.ixsarex.yuanke

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.renrolin.xingyun.R
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class MeFragmentTest : AppTest() {
    private fun meTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rd_me).performClick()
        // The tab's views appear only after the click is handled, so the lookup is polled rather
        // than done once.
        waitFor { main.findViewById<View>(R.id.tv_userName) != null }
        return main
    }

    /**
     * Searches depth-first: it returns the view itself if it is an EditText, otherwise the first
     * EditText found among a group's children in child order, or null when there is none.
     */
    private fun edit(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }

    private fun rename(main: MainActivity, name: String) {
        main.findViewById<View>(R.id.tv_userName).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's text field is not looked up by id, so it is found by walking the window's
        // decor view.
        edit(dialog.window!!.decorView)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun meTabShowsTheNicknameAndChangesNicknameAndAvatar() {
        val mobile = registerNewUser("123456")
        val main = meTab()
        val name = main.findViewById<TextView>(R.id.tv_userName)
        // The starting nickname is "用户" plus the last four digits of the phone number; for
        // example, 13800001234 gives 用户1234.
        waitFor { name.text == "用户" + mobile.takeLast(4) }

        rename(main, "")
        toast("昵称不能为空")
        assertEquals("用户" + mobile.takeLast(4), name.text.toString())
        idle(600) // the screen drops a repeat tap within 500 ms
        rename(main, "小新")
        waitFor { name.text == "小新" }

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.user_header).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, pick.intent.component?.className)
        // This is 600 arbitrary bytes (0, 7, 14 and so on, wrapping as bytes). The file is named
        // .png, but its content is only compared byte for byte after the round trip.
        val bytes = ByteArray(600) { (it * 7).toByte() }
        val png = File(app.cacheDir, "face.png").apply { writeBytes(bytes) }
        shadowOf(main).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS,
            Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, arrayListOf(ImageItem().apply { path = png.path })))
        // the upload is followed by a fresh vipInfo: the stored user then carries the server's avatar and nickname
        waitFor { UserInfo.userInfo?.lguser_avatar?.contains("/uploads/") == true }
        // Downloading the stored avatar URL must return exactly the bytes that were written, so
        // the upload kept the content unchanged.
        assertArrayEquals(bytes, URL(UserInfo.userInfo!!.lguser_avatar).readBytes())
        assertEquals("小新", UserInfo.userInfo!!.lguser_nickname)
        assertEquals("小新", name.text.toString())
    }

    @Test
    fun signOutEndsTheSessionAndRemovingTheAccountNeedsTheExactPhrase() {
        val mobile = registerNewUser("123456")
        var main = meTab()
        main.findViewById<View>(R.id.tv_signOut).performClick()
        // Sign-out takes effect at once: the login flag is already false right after the click,
        // with no waiting.
        assertFalse(UserInfo.isLogin)
        assertEquals(LoginActivity::class.java.name, main.started())
        assertTrue(main.isFinishing)

        login(mobile)
        main = meTab()
        main.findViewById<View>(R.id.tv_removeSign).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ed_text) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ed_text).setText("确认删除")
        dialog.findViewById<View>(R.id.tv_tongyi).performClick()
        // A near-miss phrase is refused with a toast and leaves the user logged in.
        assertEquals("请输入'确认永久删除'", ShadowToast.getTextOfLatestToast())
        assertTrue(UserInfo.isLogin)
        dialog.findViewById<EditText>(R.id.ed_text).setText("确认永久删除")
        dialog.findViewById<View>(R.id.tv_tongyi).performClick()
        waitFor { !UserInfo.isLogin }
        assertEquals(LoginActivity::class.java.name, main.started())

        // After removal the same number is refused at login, which shows the account was removed
        // on the server and not only on the device.
        submitLogin(mobile, "123456")
        toast("该手机号未注册")
    }

    @Test
    fun updateRowSaysTheAppIsUpToDate() {
        val main = meTab()
        main.findViewById<View>(R.id.ll_update).performClick()
        toast("当前已是最新版本")
    }

    @Test
    fun leavingWhileRequestsOrTheCacheClearingRunDoesNotCrash() {
        var crash: Throwable? = null
        RxJavaPlugins.setErrorHandler { crash = it } // where a callback's exception ends up
        loggedIn()
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = ctl.get().apply { findViewById<View>(R.id.rd_me).performClick() }
        waitFor { main.findViewById<View>(R.id.ll_cache) != null }
        repeat(2) { EventMassage.sendEvent(EventBusEvent(20)) } // the profile is asked for again
        main.findViewById<View>(R.id.ll_vip).performClick()
        main.findViewById<View>(R.id.ll_cache).performClick()
        // Tears the screen down while the profile requests and the cache clearing may still be
        // running, so their callbacks land on a destroyed screen.
        ctl.pause().stop().destroy()
        // Waits a fixed 1 s so that those late callbacks have time to arrive.
        val end = System.currentTimeMillis() + 1000
        waitFor { System.currentTimeMillis() > end }
        // Resets before the assertion, so RxJava's global handler is restored for later tests even
        // if the check fails.
        RxJavaPlugins.reset()
        assertNull(crash)
    }
}

/*
 * Checks that starting the main screen, with no login done in the test, starts the login screen.
 */
package com.ixsarex.yuanke

import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class AppStartTest : AppTest() {
    @Test
    fun newUserIsSentToLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, main.started())
    }
}

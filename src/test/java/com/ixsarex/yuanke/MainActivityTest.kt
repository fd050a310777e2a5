/*
 * Drives the app's tab host, MainActivity, under Robolectric against the test backend that AppTest
 * provides. One test switches through each bottom tab and checks that only the matching fragment
 * is visible in the container. It then checks that going back to home reuses the same fragment
 * instance. The other two tests replace the stored session token with one the server does not
 * know, and check the two ways that leads to login. In the first, a resume re-check finishes the
 * host and clears the stored session; in the second, a refused user call from another screen sends
 * the user to login while the host stays open.
 */
package com.ixsarex.yuanke

import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.fragment.BuyFragment
import com.ixsarex.yuanke.ui.fragment.CourseFragment
import com.ixsarex.yuanke.ui.fragment.HomeFragment
import com.ixsarex.yuanke.ui.fragment.HomeWebFragment
import com.ixsarex.yuanke.ui.fragment.MeFragment
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.ui.mine.MinePayCoureActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.renrolin.xingyun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {
    /** Lets the screen's start-up calls (token check, vip info, tab data) come back. */
    private fun settle() {
        // This is a fixed 1.5 s wall-clock wait, not a condition, because the start-up calls have
        // no single signal to wait on. waitFor is simply polled until the deadline passes.
        val end = System.currentTimeMillis() + 1500
        waitFor { System.currentTimeMillis() > end }
    }

    /**
     * Only fragments in the tab container that are not hidden are counted, so the single() and
     * assertSame checks below rely on switched-away tabs being hidden rather than removed.
     */
    private fun MainActivity.shown() = supportFragmentManager.fragments.filter { it.id == R.id.fragment_container && !it.isHidden }

    @Test
    fun tabsShowTheirFragments() {
        loggedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(listOf(HomeWebFragment::class.java), main.shown().map { it.javaClass })
        val home = main.shown().single()
        for ((tab, cls) in listOf(R.id.rd_course to CourseFragment::class.java, R.id.rd_msg to HomeFragment::class.java,
                R.id.rd_lc to BuyFragment::class.java, R.id.rd_me to MeFragment::class.java)) {
            main.click(tab)
            assertEquals(listOf(cls), main.shown().map { it.javaClass })
        }
        main.click(R.id.rd_home)
        // The same instance shows that the home fragment was hidden and shown again, not
        // recreated.
        assertSame(home, main.shown().single())
        settle()
        assertNull(main.started())
        assertFalse(main.isFinishing)
    }

    @Test
    fun unknownSessionLogsOut() {
        loggedIn()
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        SPUtils.getInstance().put("loginusertoken", "unknown-session")
        // Pausing and then resuming makes the activity run its resume-time session check with the
        // unknown token.
        ctl.pause().resume()
        waitFor { ctl.get().isFinishing }
        assertNull(sp("loginusertoken"))
        assertNull(sp("UserInfo"))
        assertEquals(LoginActivity::class.java.name, ctl.get().started())
    }

    /** A user call refused with 401 posts event 999; the tab host then opens login (and stays). */
    @Test
    fun refusedUserCallSendsToLogin() {
        loggedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        SPUtils.getInstance().put("loginusertoken", "unknown-session")
        Robolectric.buildActivity(MinePayCoureActivity::class.java).setup()
        waitFor { main.started() == LoginActivity::class.java.name }
        assertFalse(main.isFinishing)
    }
}

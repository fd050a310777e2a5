/*
 * Covers the article tab of the main screen, which has three parts: a left menu list, a right
 * article list that loads the next page when it is scrolled to its end, and a two-column config
 * grid. The second test puts an interceptor in front of the backend. The interceptor answers one
 * menu with an empty page, holds the first page-2 request back and refuses the second one. This
 * shows that a page arriving late from the previous menu does not land in the list of the menu now
 * selected. It also shows that a failed page does not stop the next page from loading.
 */
package com.ixsarex.yuanke

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.fragment.HomeFragment
import com.ixsarex.yuanke.ui.search.SearchActivity
import com.renrolin.xingyun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.util.concurrent.atomic.AtomicInteger

class HomeFragmentTest : AppTest() {
    /**
     * Gives one flag per left row, true where that row's view_select marker is visible; exactly
     * one true flag marks the selected menu.
     */
    private fun RecyclerView.marked() = (0 until adapter!!.itemCount).map { shownRow(it)!!.findViewById<View>(R.id.view_select).visibility == View.VISIBLE }

    @Test
    fun articleTabListsMenusPagesArticlesAndConfigGrid() {
        login()
        // Waits for the config that login loads, since the grid checked at the end is built from
        // it.
        waitFor { UserInfo.config != null }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rd_msg).performClick()
        waitFor { main.findViewById<RecyclerView>(R.id.rightRecyclerView)?.text(0, R.id.tv_wz_title) == "清晨的十分钟" }
        Thread.sleep(300) // the tab's resume loads the menus and their first page a second time
        // The first page holds ten articles.
        waitFor { main.findViewById<RecyclerView>(R.id.rightRecyclerView).adapter!!.itemCount == 10 }
        val left = main.findViewById<RecyclerView>(R.id.leftRecyclerView)
        val right = main.findViewById<RecyclerView>(R.id.rightRecyclerView)
        assertEquals(listOf("每日一读", "职场"), (0..1).map { left.text(it, R.id.tv_tag) })
        assertEquals(listOf(true, false), left.marked())
        assertEquals(10, right.adapter!!.itemCount)

        right.scrollBy(0, 100000) // the list's end asks for page 2, which is appended
        // Page 2 adds two more articles, twelve in all.
        waitFor { right.adapter!!.itemCount == 12 }
        // Scrolling again brings the last row into view so its title can be read.
        right.scrollBy(0, 100000)
        waitFor { right.text(11, R.id.tv_wz_title) == "从一页纸开始" }

        left.shownRow(1)!!.performClick()
        // The second menu's two articles replace the list rather than being added to it.
        waitFor { right.adapter!!.itemCount == 2 && right.text(0, R.id.tv_wz_title) == "第一次汇报" }
        assertEquals(listOf(false, true), left.marked())

        val grid = main.findViewById<RecyclerView>(R.id.configRecyclerView)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, grid.adapter!!.itemCount)
        // The result is discarded to clear earlier started activities, so the next call returns
        // only the one the grid tap opens.
        lastStarted()
        grid.shownRow(0)!!.performClick() // the "search" button of the config
        assertEquals(SearchActivity::class.java.name, lastStarted()?.component?.className)
    }

    @Test
    fun menuSwitchAndFailedPageKeepTheListToTheSelectedMenu() {
        login()
        val seconds = AtomicInteger() // asks for a page 2
        intercept { c ->
            val u = c.request().url()
            when {
                u.queryParameter("menu_id") == "12" -> c.reply("""{"code":0,"msg":"ok","data":{"page_data":[]}}""") // no articles
                // Page-2 requests are answered by call order: the first is held for 500 ms and
                // then sent on, the second is refused with code 1, and any later one passes
                // through.
                u.queryParameter("page") == "2" -> when (seconds.incrementAndGet()) {
                    1 -> { Thread.sleep(500); c.proceed(c.request()) } // still on its way when the menu changes
                    2 -> c.reply("""{"code":1,"msg":"服务繁忙"}""")
                    else -> c.proceed(c.request())
                }
                else -> c.proceed(c.request())
            }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rd_msg).performClick()
        main.fragmentView<HomeFragment>()
        val left = main.findViewById<RecyclerView>(R.id.leftRecyclerView)
        val right = main.findViewById<RecyclerView>(R.id.rightRecyclerView)
        // Scrolling up a little before scrolling far down gives the list a new reach-the-end each
        // time, so each call can request the next page.
        fun end() { right.scrollBy(0, -100); right.scrollBy(0, 100000) }
        waitFor { right.text(0, R.id.tv_wz_title) == "清晨的十分钟" }
        waitFor { end(); seconds.get() == 1 } // again if the tab's resume, loading page 1 anew, drops it
        left.shownRow(1)!!.performClick()
        // Sleeps past the 500 ms hold so the held page 2 of the first menu comes back after the
        // switch to menu 12.
        Thread.sleep(800)
        waitFor { true }
        // The late page must not fill the empty menu's list.
        assertEquals(0, right.adapter!!.itemCount)

        left.shownRow(0)!!.performClick()
        waitFor { right.text(0, R.id.tv_wz_title) == "清晨的十分钟" }
        end()
        // The second page-2 request is refused and shows the server message as a toast; the next
        // reach-the-end retries and gets the two articles.
        toast("服务繁忙")
        end()
        waitFor { right.adapter!!.itemCount == 12 }
    }
}

/*
 * Exercises the course tab of the main screen and the player bar on the course screen. The
 * category pager holds one CourseTypeFagment per category, each found by the menu_id in its
 * serialized Kcfl argument and holding a RecyclerView of course titles. Tapping a tab switches the
 * page, and tapping a row opens CourseDetailsActivity with the Course as its "coure" extra. The
 * player-bar test posts the bus event itself rather than playing anything. The categories load
 * twice, once on creation and again when the tab resumes, so the tests wait for both loads before
 * they check or tap anything.
 */
package com.ixsarex.yuanke

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.expand.transSongInfo
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.Kcfl
import com.ixsarex.yuanke.ui.MainActivity
import com.ixsarex.yuanke.ui.coure.CourseActivity
import com.ixsarex.yuanke.ui.coure.CourseDetailsActivity
import com.ixsarex.yuanke.ui.coure.CourseTypeFagment
import com.ixsarex.yuanke.ui.fragment.CourseFragment
import com.renrolin.xingyun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class CourseListTest : AppTest() {
    @Test
    fun courseTabPagesListCategoryCoursesAndOpenOne() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rd_course).performClick()
        // The categories load more than once, so several fragments can exist for one menu; the
        // last one with a matching menu_id is taken, and null means that page is not built yet.
        fun list(menu: String) = main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<CourseTypeFagment>()
            .lastOrNull { (it.arguments?.getSerializable("kcfl") as Kcfl).menu_id == menu }
            ?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)
        fun titles(menu: String) = list(menu)?.let { l ->
            (0 until l.adapter!!.itemCount).map { l.text(it, R.id.tv_title) }
        }
        waitFor { titles("1") == listOf("专注力入门", "时间管理十讲") }
        Thread.sleep(300) // the tab's resume asks for the categories a second time
        // Waiting a second time makes sure the reload has rebuilt the pages before the tab count
        // and tab texts are checked.
        waitFor { titles("1") == listOf("专注力入门", "时间管理十讲") }
        assertEquals(3, main.findViewById<ViewPager>(R.id.mViewPager).adapter!!.count)
        val tabs = main.findViewById<ViewGroup>(R.id.mTabLayout).getChildAt(0) as ViewGroup
        assertEquals(listOf("个人成长", "职场技能", "读书"), (0..2).map { (tabs.getChildAt(it) as TextView).text.toString() })

        tabs.getChildAt(2).performClick()
        waitFor { titles("3") == listOf("高效阅读") }
        assertEquals(2, main.findViewById<ViewPager>(R.id.mViewPager).currentItem)
        // The result is discarded so that any activity started earlier is cleared, and the next
        // call returns only the one opened by the row tap.
        lastStarted()
        list("3")!!.shownRow(0)!!.performClick()
        val open = lastStarted()!!
        assertEquals(CourseDetailsActivity::class.java.name, open.component?.className)
        assertEquals("105", (open.getSerializableExtra("coure") as Course).course_id)
    }

    @Test
    fun courseScreenShowsTheSongThatStartsInItsPlayerBar() {
        login()
        val screen = Robolectric.buildActivity(CourseActivity::class.java).setup().get()
        // Index 1 of the converted song list is the course's second lesson, whose title the player
        // bar is expected to show.
        val song = course("101").transSongInfo()[1]
        EventMassage.sendEvent(EventBusEvent(196881, song)) // what the player's listener posts on a song switch
        // Both checks run right after the event, with no wait, so the bar must update
        // synchronously on the posted event.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rl_ftb).visibility)
        assertEquals("番茄工作法", screen.findViewById<View>(R.id.rl_ftb).text(R.id.tv__ftb_small_title))
    }

    @Test
    fun courseTabKeepsTheSelectedCategoryWhenShownAgain() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .apply { findViewById<View>(R.id.rd_course).performClick(); fragmentView<CourseFragment>() }
        val pager = main.findViewById<ViewPager>(R.id.mViewPager)
        waitFor { pager.adapter?.count == 3 }
        Thread.sleep(300) // the tab's resume asks for the categories a second time
        // The always-true condition is only there to let the second category load settle before
        // the third tab is tapped.
        waitFor { true }
        ((main.findViewById<ViewGroup>(R.id.mTabLayout).getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
        // Keeps the current adapter so the reload triggered by showing the tab again can be
        // detected by identity.
        val before = pager.adapter
        main.click(R.id.rd_me)
        main.click(R.id.rd_course) // shown again: the categories load anew
        waitFor { pager.adapter !== before }
        // The rebuilt pager must still be on the third category, index 2, that was selected before
        // leaving the tab.
        assertEquals(2, pager.currentItem)
    }
}

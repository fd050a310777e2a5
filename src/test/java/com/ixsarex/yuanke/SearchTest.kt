/*
 * Tests article and course search: the SearchActivity entry screen with hot words and history
 * tags, SearchResultActivity for articles, and SearchCourseActivity for courses. type fills the
 * search box and fires the IME search action, just as a keyboard submit would. Paging is observed
 * through an interceptor that records request URLs or page parameters. pullUp imitates a drag on
 * the refresh layout to ask for the next page. History is checked both in UserInfo.userHistory and
 * in the tags a freshly built entry screen shows.
 */
package com.ixsarex.yuanke

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.coure.CourseDetailsActivity
import com.ixsarex.yuanke.ui.search.SearchActivity
import com.ixsarex.yuanke.ui.search.SearchCourseActivity
import com.ixsarex.yuanke.ui.search.SearchResultActivity
import com.renrolin.xingyun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

class SearchTest : AppTest() {
    private fun Activity.type(key: String) =
        findViewById<EditText>(R.id.edt_search).run { setText(key); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
    private fun Activity.list() = findViewById<RecyclerView>(R.id.sRecyclerView)
    private fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Every child of history_flow is treated as a TextView tag, and the texts are returned in
     * display order.
     */
    private fun tags(a: Activity) = a.findViewById<ViewGroup>(R.id.history_flow)
        .let { f -> (0 until f.childCount).map { (f.getChildAt(it) as TextView).text.toString() } }
    /** Pulls the list up past its end, which asks for the next page. */
    private fun Activity.pullUp() = findViewById<ViewGroup>(R.id.mRefreshLayout).let { l ->
        listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 100f).forEach { (a, y) -> l.onInterceptTouchEvent(MotionEvent.obtain(0, 0, a, 10f, y, 0)) }
    }
    private fun result(i: Intent) = Robolectric.buildActivity(SearchResultActivity::class.java, i).setup().get()

    @Test
    fun articleSearchSavesHistoryAndShowsHighlightedResults() {
        login()
        // The screen is opened only after config has loaded.
        waitFor { UserInfo.config != null }
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val hot = search.findViewById<RecyclerView>(R.id.hotRecyclerView)
        waitFor { hot.childCount == 5 }
        assertEquals(listOf("专注", "时间管理", "阅读", "写作", "沟通"),
            (0..4).map { hot.text(it, R.id.tv_hot) })

        // Spaces around the key are trimmed before it is saved and searched.
        search.type(" 阅读 ")
        assertEquals(listOf("阅读"), tags(search))
        val asked = lastStarted()!!
        assertEquals(SearchResultActivity::class.java.name, asked.component?.className)
        assertEquals("阅读", asked.getStringExtra("key"))

        val result = result(asked)
        waitFor { result.list().text(0, R.id.tv_wz_title) == "阅读的复利" }
        val title = result.list().shownRow(0)!!.findViewById<TextView>(R.id.tv_wz_title).text as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        // The highlight spans characters 0 to 2, which is exactly the two-character key 阅读 at the
        // start of the title.
        assertEquals(0 to 2, title.getSpanStart(span) to title.getSpanEnd(span))
        assertEquals(1, result.list().adapter!!.itemCount)

        result.type("写作")
        waitFor { result.list().text(0, R.id.tv_wz_title) == "写作让思考清晰" }
        result.finish()
        // Hands the result screen's result back to the entry screen, which puts the last key in
        // its box and adds it to history.
        shadowOf(search).receiveResult(asked, shadowOf(result).resultCode, shadowOf(result).resultIntent)
        assertEquals("写作", search.findViewById<EditText>(R.id.edt_search).text.toString())
        assertEquals(listOf("阅读", "写作"), tags(search))
    }

    @Test
    fun courseSearchListsMatchesOpensThemAndShowsEmptyState() {
        login()
        val a = Robolectric.buildActivity(SearchCourseActivity::class.java).setup().get()
        a.type("职场")
        waitFor { a.list().text(0, R.id.tv_title) == "职场沟通课" }
        assertEquals(1, a.list().adapter!!.itemCount)
        a.list().shownRow(0)!!.performClick()
        val open = lastStarted()!!
        assertEquals(CourseDetailsActivity::class.java.name, open.component?.className)
        // The tapped row passes its Course in the coure extra.
        assertEquals("103", (open.getSerializableExtra("coure") as Course).course_id)

        a.type("没有这门课")
        waitFor { a.shows(R.id.iv_null) }
        // An empty result hides the list and shows the placeholder.
        assertEquals(false, a.shows(R.id.mRefreshLayout))
    }

    @Test
    fun historyKeepsFirstOrderWithoutRepeatsOrLimit() {
        val s = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val keys = listOf("a", "b") + (1..12).map { "k$it" }
        (listOf("a", "b", "a") + keys.drop(2) + "b").forEach { s.type(it) }
        // Takes the last started activity first, so the next check sees only a start caused by the
        // blank search.
        lastStarted()
        s.type("   ") // blank: ignored
        assertNull(lastStarted())
        assertEquals(keys, UserInfo.userHistory)
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertEquals(keys, tags(again))
        again.findViewById<ViewGroup>(R.id.history_flow).getChildAt(1).performClick()
        assertEquals("b", lastStarted()!!.getStringExtra("key"))
    }

    @Test
    fun resultsStopAtLastPageAndEmptyResultShowsPlaceholder() {
        login()
        val urls = CopyOnWriteArrayList<String>()
        intercept { c -> urls += c.request().url().toString(); c.proceed(c.request()) }

        val r = result(Intent(app, SearchResultActivity::class.java).putExtra("key", "。")) // in all 14 articles: pages of 10 and 4
        waitFor { r.list().adapter!!.itemCount == 10 }
        r.list().scrollBy(0, 100000)
        waitFor { r.list().adapter!!.itemCount == 14 }
        r.list().scrollBy(0, 100000)
        // The sleep and one waitFor pass leave time for a third page request, and none may be
        // sent.
        Thread.sleep(500)
        waitFor { true }
        // Only article requests are counted, and they must be pages 1 and 2, in that order.
        assertEquals(listOf(1, 2), urls.filter { "article" in it }.map { Regex("page=(\\d+)").find(it)!!.groupValues[1].toInt() })

        r.type("没有这样的文章")
        waitFor { r.shows(R.id.iv_null) }
        assertEquals(false, r.shows(R.id.mRefreshLayout))
        r.type("。")
        waitFor { r.shows(R.id.mRefreshLayout) && !r.shows(R.id.iv_null) }
        // A new search starts again from page 1, which holds 10 items.
        assertEquals(10, r.list().adapter!!.itemCount)
    }

    @Test
    fun coursePullUpBeforeASearchOrAfterAFailedPageStillLoads() {
        login()
        val pages = CopyOnWriteArrayList<String>()
        intercept { c ->
            c.request().url().queryParameter("page")?.let { pages += it }
            // The second page request is answered once with code 1; the next request for page 2 is
            // let through.
            if (pages == listOf("1", "2")) c.reply("""{"code":1,"msg":"服务繁忙"}""") else c.proceed(c.request())
        }
        val a = Robolectric.buildActivity(SearchCourseActivity::class.java).setup().get()
        // A pull-up before any search must send no page request.
        a.pullUp() // nothing to search for yet
        a.type("职场")
        waitFor { a.list().text(0, R.id.tv_title) == "职场沟通课" }
        a.pullUp()
        toast("服务繁忙")
        a.pullUp()
        waitFor { pages.size == 3 }
        // After its failure page 2 is asked for again rather than skipped, so the pages run 1, 2,
        // 2.
        assertEquals(listOf("1", "2", "2"), pages)
    }
}

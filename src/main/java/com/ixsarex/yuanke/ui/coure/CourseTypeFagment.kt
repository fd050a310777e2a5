/*
 * A paged course list for one category. Pull-to-refresh resets to page 1 and replaces the list,
 * and load-more raises the page and appends. Both go through load(), which cancels any request
 * still running before sending a new one. A failed request undoes the page step, and a tap opens
 * the course details screen.
 */
package com.ixsarex.yuanke.ui.coure

import android.os.Bundle
import android.view.View
import com.ixsarex.yuanke.base.BaseFragment
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.model.CourseDataPage
import com.ixsarex.yuanke.model.Kcfl
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.adapter.CoureAdapter
import com.renrolin.xingyun.R
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_course_type.*

/**
 * One pager page per course category: the courses of the Kcfl in arguments "kcfl", 10 per page.
 */
class CourseTypeFagment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    // Lazy, so the adapter is created on first use in initView. It then lives with the fragment
    // and is reused when the view is created again.
    private val adapter by lazy { CoureAdapter() }
    private var kcfl: Kcfl? = null
    // The page to request next. Starts at 1, is reset by onRefresh, increased by onLoadMore and
    // decreased by a failed load-more.
    private var page = 1
    // The running request, kept so a new load or onDestroyView can cancel it.
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_course_type

    override fun initView(savedInstanceState: Bundle?) {
        // A missing argument leaves kcfl null, and the request then sends an empty menu_id.
        kcfl = arguments?.getSerializable("kcfl") as Kcfl?
        mRecyclerView.initRecyclerView(false, adapter)
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setOnLoadMoreListener(this)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadMore(true)
        // The tapped course goes to CourseDetailsActivity under the key "coure", which that screen
        // must read with the same spelling.
        adapter.setOnItemClickListener { _, _, position ->
            val course = adapter.getItem(position)
            val bundle = Bundle()
            bundle.putSerializable("coure", course)
            startActivity(CourseDetailsActivity::class.java, bundle)
        }
    }

    override fun load() {
        val params = HashMap<String, String>()
        // A null kcfl or menu_id is sent as an empty string instead of being left out.
        params["menu_id"] = kcfl?.menu_id ?: ""
        params["page"] = page.toString()
        params["size"] = "10"
        // Cancelling first stops an older reply, for example from a refresh, from finishing after
        // this one and overwriting the list.
        HttpRes.cancelSubscription(disposable)
        disposable = HttpRes.requestGet("course", params, object : CustomCallBack<CourseDataPage>() {
            override fun onSuccess(courseList: CourseDataPage) {
                mRefreshLayout?.finishRefresh()
                mRefreshLayout?.finishLoadMore()
                // Page 1 replaces the list and decides the empty-state label. Later pages only
                // append and never change the label.
                if (page == 1) {
                    adapter.setNewData(courseList.page_data)
                    // For example, an empty first page shows tv_null; any course on it hides the
                    // label.
                    tv_null?.visibility = if (courseList.page_data.isNullOrEmpty()) View.VISIBLE else View.GONE
                } else if (!courseList.page_data.isNullOrEmpty()) {
                    adapter.addData(courseList.page_data)
                }
                // For example, when current_page 3 reaches last_page 3, load-more shows no more
                // data. A refresh can enable it again.
                if (courseList.current_page >= courseList.last_page) {
                    mRefreshLayout?.finishLoadMoreWithNoMoreData()
                }
            }

            override fun onError(e: ApiException) {
                super.onError(e)
                // A failed load-more asks for the same page next time.
                if (page > 1) page--
                mRefreshLayout?.finishRefresh()
                mRefreshLayout?.finishLoadMore()
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reset to 1 so the reply replaces the list instead of adding to it.
        page = 1
        load()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Increased before the request; onError brings it back if this page fails.
        page++
        load()
    }

    override fun onLazyClick(v: View) {}

    override fun onDestroyView() {
        // Cancelled so a late reply does not touch views that no longer exist.
        HttpRes.cancelSubscription(disposable)
        super.onDestroyView()
    }
}

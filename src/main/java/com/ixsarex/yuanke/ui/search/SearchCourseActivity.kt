/*
 * Runs a paged course search for the typed keyword and lists the results, ten per page. The
 * keyboard search action stores the keyword, resets page to 1 and starts the refresh layout's auto
 * refresh. The refresh and load-more callbacks then set page and call load, which sends a GET to
 * "course" and either replaces or appends the adapter data. page, key and disposable are shared by
 * these callbacks, so key must be set before a refresh fires. Tapping a result opens
 * CourseDetailsActivity with that Course attached.
 */
package com.ixsarex.yuanke.ui.search

import android.app.Service
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.CourseDataPage
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.adapter.CoureAdapter
import com.ixsarex.yuanke.ui.coure.CourseDetailsActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.renrolin.xingyun.R
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchCourseActivity : BaseActivity(), OnLoadMoreListener,  OnRefreshListener {

    // 布局文件
    override fun getLayoutId(): Int = R.layout.activity_search_result

    // Left empty; requests go through load instead.
    override fun getData() {

    }

    // 当前页码
    private var page = 1


    // 请求关键字
    private var key = ""


    // 请求执行器
    private var disposable: Disposable? = null

    // 课程列表数据适配器
    private val adapter by lazy { CoureAdapter() }

    override fun initView(savedInstanceState: Bundle?) {
        // Both listeners point back to this activity, so a pull-down reaches onRefresh and a
        // pull-up reaches onLoadMore.
        mRefreshLayout.setOnLoadMoreListener(this)
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadMore(true)

        tv_cancel.setOnClickListener(this)
        // 设置课程列表RecyclerView 适配器
        sRecyclerView.initRecyclerView(false, adapter)

        adapter.setOnItemClickListener { adapter, view, position ->
            val course = adapter.getItem(position) as Course?
            var bundle = Bundle()
            bundle.putSerializable("coure", course)
            startActivity(CourseDetailsActivity::class.java, bundle)
        }
        edt_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //先隐藏键盘
                val imm: InputMethodManager = getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                // The raw text is kept untrimmed; a whitespace-only entry is still stopped by the
                // isBlank check in load.
                key = edt_search.text.toString()
                adapter.key = key
                page = 1
                mRefreshLayout?.autoRefresh()

            }
            return@setOnEditorActionListener false
        }

    }



    // 请求列表数据
    override fun load() {
        // A blank key still has to end the refresh or load-more animation that called load.
        // Otherwise the spinner never stops.
        if (key.isBlank()) {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadMore()
            return
        }
        val params = HashMap<String, String>()
        params["key"] = key
        params["page"] = page.toString()
        params["size"] = "10"
        // Only the latest request's handle is kept, and that is the one handed over in onDestroy.
        disposable = HttpRes.requestGet("course", params, object : CustomCallBack<CourseDataPage>() {
            override fun onSuccess(courseList: CourseDataPage) {
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                // 符合条件的数据数量如果为0
                // 设置RecyclerView 不可用
                if (page == 1) {
                    // Page 1 replaces the list, so a new keyword clears the results of the
                    // previous one.
                    adapter.setNewData(courseList.page_data)
                    if (courseList.page_data.isNullOrEmpty()) {
                        // Ending with no more data stops further load-more for this empty result,
                        // and the empty image takes the list's place.
                        mRefreshLayout.finishRefreshWithNoMoreData()
                        mRefreshLayout.visibility = View.GONE
                        iv_null.visibility = View.VISIBLE
                    } else {
                        mRefreshLayout.visibility = View.VISIBLE
                        iv_null.visibility = View.GONE
                    }
                } else if (!courseList.page_data.isNullOrEmpty()) {
                    // An empty later page appends nothing and leaves the list as it was.
                    adapter.addData(courseList.page_data)
                }



            }

            // Both indicators are stopped because the failed request may have come from either a
            // refresh or a load-more. A failed later page is asked for again on the next load-more.
            override fun onError(e: ApiException) {
                super.onError(e)
                if (page > 1) page--
                mRefreshLayout?.finishLoadMore()
                mRefreshLayout?.finishRefresh()
            }
        })
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                onBackPressed()
            }

        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advances before loading, so with pages 1 and 2 shown the next pull requests page 3.
        page += 1
        load()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resets to page 1 so the response replaces the list rather than appending to it.
        page = 1
        load()
    }

    override fun onDestroy() {
        // Hands the last request's handle to HttpRes for cancelling before the activity is torn
        // down.
        HttpRes.cancelSubscription(disposable)
        super.onDestroy()
    }


}

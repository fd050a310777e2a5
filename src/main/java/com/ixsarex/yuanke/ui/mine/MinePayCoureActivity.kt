/*
 * Shows the signed-in user's purchased courses as a paged list with pull-to-refresh and load-more.
 * onRefresh resets page to 1 and onLoadMore keeps it, and both call load. load requests "myCourse"
 * ten items at a time and advances page on success. A first page replaces the adapter data and
 * switches between the list and the iv_null placeholder, while later pages are appended. Login is
 * checked in onResume, in load and on event code 18. When logged out, the list is hidden and
 * LoginActivity opens.
 */
package com.ixsarex.yuanke.ui.mine

import android.os.Bundle
import android.view.View
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.CourseDataPage
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.adapter.BuyAdapter
import com.ixsarex.yuanke.ui.coure.CourseDetailsActivity
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.renrolin.xingyun.R
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_buy.*

class MinePayCoureActivity : BaseActivity(),OnRefreshListener, OnLoadMoreListener{
    private var disposable: Disposable?=null
 // Next page to request. It is set to 1 by onRefresh and incremented after every successful
 // response.
 private var page=1
    private val adapter: BuyAdapter by lazy {
        BuyAdapter()
    }
    override fun receiveEvent(event: EventBusEvent) {
        // Only event code 18 is handled. It triggers a refresh when logged in and is ignored
        // otherwise.
        if (event.code==18){
            if (UserInfo.isLogin) {
                iv_null?.visibility = View.GONE
                mRefreshLayout?.visibility = View.VISIBLE
                mRefreshLayout?.autoRefresh()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        iv_left.visibility=View.VISIBLE
        iv_left.setOnClickListener(this)
        tv_title.text="已购买课程"
        mRecyclerView?.initRecyclerView(false,adapter)
        mRefreshLayout?.setOnRefreshListener(this)
        mRefreshLayout?.setOnLoadMoreListener(this)
        // The tapped course is passed whole under the key "coure" to CourseDetailsActivity.
        adapter.setOnItemClickListener { _, _, position ->
            val coure=adapter.getItem(position)
            val bundle=Bundle()
            bundle.putSerializable("coure",coure)
            startActivity(CourseDetailsActivity::class.java,bundle)
        }
        // The list starts visible, and onResume then decides the real state.
        iv_null.visibility=View.GONE
        mRefreshLayout?.visibility=View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        if (UserInfo.isLogin) {
           iv_null?.visibility=View.GONE
            mRefreshLayout?.visibility=View.VISIBLE
            // autoRefresh runs on every resume, so returning from any screen reloads from page 1
            // through onRefresh.
            mRefreshLayout?.autoRefresh()
        } else {
            iv_null?.visibility=View.VISIBLE
            mRefreshLayout?.visibility=View.GONE
            startActivity(LoginActivity::class.java)
        }
    }

    override  fun load() {
        if (UserInfo.isLogin) {
            val map = HashMap<String, String>()
            map["page"]=page.toString()
            map["size"]="10"
            disposable= HttpRes.requestGet("myCourse",map,object : CustomCallBack<CourseDataPage>(){
                override fun  onSuccess(courseList: CourseDataPage) {
                    mRefreshLayout?.finishRefresh()
                    mRefreshLayout?.finishLoadMore()
                    // The page advances before the data is handled. For example, after a page 1
                    // response the next load-more asks for page 2.
                    page++
                    if (courseList.current_page==1) {
                        adapter.setNewData(courseList.page_data)
                        // An empty first page marks no more data and shows the placeholder instead
                        // of the list.
                        if (courseList.page_data.isNullOrEmpty()) {
                            mRefreshLayout?.finishRefreshWithNoMoreData()
                            iv_null?.visibility=View.VISIBLE
                            mRefreshLayout?.visibility=View.GONE
                        } else {
                            iv_null?.visibility=View.GONE
                            mRefreshLayout?.visibility=View.VISIBLE
                        }
                    } else {
                        if (!courseList.page_data.isNullOrEmpty())
                            adapter.addData(courseList.page_data)
                    }
                    // With current_page 3 and last_page 3, further load-more is switched off.
                    if (courseList.current_page >= courseList.last_page) {
                        mRefreshLayout?.finishLoadMoreWithNoMoreData()
                    }
                }

                override fun onError(e: ApiException) {
                    // Both indicators are stopped, and page is left unchanged, so the next attempt
                    // asks for the same page again.
                    super.onError(e)
                    mRefreshLayout?.finishLoadMore()
                    mRefreshLayout?.finishRefresh()
                }
            })


        } else {
            // When logged out, loading is skipped, the placeholder is shown and the user is sent
            // to log in.
            iv_null?.visibility=View.VISIBLE
            mRefreshLayout?.visibility=View.GONE
            startActivity(LoginActivity::class.java)
        }
    }

    override fun onDestroy() {
        // Cancels any pending list request so its callback cannot touch views after destruction.
        HttpRes.cancelSubscription(disposable)
        super.onDestroy()
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.iv_left -> finish()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page=1
        load()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        load()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_buy
    }

    override fun getRegisterEventBus(): Boolean{
        return true
    }

}

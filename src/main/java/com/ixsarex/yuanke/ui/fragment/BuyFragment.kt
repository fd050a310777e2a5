/*
 * Lists the user's purchased courses ten per page, with pull-to-refresh and load-more. The page
 * field holds the next page to request. onRefresh resets it to 1 before calling load, onLoadMore
 * calls load unchanged, and each successful response increments it. A response whose current_page
 * is 1 replaces the adapter data and switches between the empty image and the list. Later
 * responses append their items. When the user is logged out, load and onHiddenChanged hide the
 * list, show the empty image and open LoginActivity. The latest request's Disposable is kept so
 * that onDestroyView can cancel it.
 */
package com.ixsarex.yuanke.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.base.BaseFragment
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.renrolin.xingyun.R
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.Disposable

class BuyFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Each load overwrites this field, so only the most recently started request is the one
     * cancelled in onDestroyView.
     */
    private var disposable: Disposable? = null
    private val adapter: BuyAdapter by lazy { BuyAdapter() }
    /**
     * This is the 1-based number of the next page to request. For example, a refresh sets it to 1,
     * a successful response raises it to 2, and the next load-more then asks for page 2.
     */
    private var page = 1

    override fun receiveEvent(event: EventBusEvent) {
        // The fragment acts only on code 18, and only when the user is logged in. autoRefresh
        // makes SmartRefreshLayout call onRefresh, which resets page to 1 and reloads.
        if (event.code == 18 && UserInfo.isLogin) {
            requireView().findViewById<ImageView>(R.id.iv_null)?.visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.visibility =
                View.VISIBLE
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.autoRefresh()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_buy
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_title).text = "已购买课程"
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.initRecyclerView(false,
            adapter)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            ?.setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            ?.setOnLoadMoreListener(this)
        // The tapped course is passed to CourseDetailsActivity under the key "coure".
        adapter.setOnItemClickListener { quickAdapter, view, i ->
            val course = adapter.getItem(i)
            val bundle = Bundle()
            bundle.putSerializable("coure", course)
            startActivity(CourseDetailsActivity::class.java, bundle)
        }
        // Whatever the login state, the list starts visible and the empty image hidden. load and
        // onHiddenChanged change this later.
        requireView().findViewById<ImageView>(R.id.iv_null)
            .visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.visibility =
            View.VISIBLE

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This runs each time the fragment is shown again (hidden is false). A logged-in user gets
        // a fresh first page; a logged-out user sees the empty image and is sent to LoginActivity.
        if (!hidden) {
            if (UserInfo.isLogin) {
                requireView().findViewById<ImageView>(R.id.iv_null)?.visibility = View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.visibility =
                    View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.autoRefresh()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_null)?.visibility = View.VISIBLE
                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.visibility =
                    View.GONE
                startActivity(LoginActivity::class.java)
            }

        }
    }

    override fun load() {
        if (UserInfo.isLogin) {
            val params = HashMap<String, String>()
            params["page"] = page.toString()
            params["size"] = "10"
            disposable =
                HttpRes.requestGet("myCourse", params, object :
                    CustomCallBack<CourseDataPage>() {
                    override fun onSuccess(courseList: CourseDataPage) {
                        // The same callback serves both refresh and load-more, so both indicators
                        // are finished, whichever gesture started the request.
                        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                            ?.finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                            ?.finishLoadMore()
                        // The increment is based on the page that was just requested, not on the
                        // server's current_page. A successful request for page 3 always sets page
                        // to 4.
                        page++
                        if (courseList.current_page == 1) {
                            adapter.setNewData(courseList.page_data)
                            // An empty first page stops further loading, hides the list and shows
                            // the empty image.
                            if (courseList.page_data.isNullOrEmpty()) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                                    ?.finishRefreshWithNoMoreData()
                                requireView().findViewById<ImageView>(R.id.iv_null)
                                    ?.visibility = View.VISIBLE
                                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                                    ?.visibility = View.GONE
                            } else {
                                requireView().findViewById<ImageView>(R.id.iv_null)
                                    ?.visibility = View.GONE
                                requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                                    ?.visibility = View.VISIBLE
                            }
                        } else {
                            // A later page that comes back empty adds nothing, but page has
                            // already been incremented.
                            if (!courseList.page_data.isNullOrEmpty()) {
                                adapter.addData(courseList.page_data)
                            }
                        }
                        // This check runs after first pages too. For example, current_page 3 with
                        // last_page 3 turns off load-more; a single-page result with current_page
                        // 1 and last_page 1 does the same.
                        if (courseList.current_page >= courseList.last_page) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                                ?.finishLoadMoreWithNoMoreData()
                        }
                    }

                    // page is not incremented on error, so the next load asks for the same page
                    // again. Both indicators are stopped so the layout does not stay stuck in a
                    // loading state.
                    override fun onError(e: ApiException) {
                        super.onError(e)
                        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                            ?.finishLoadMore()
                        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                            ?.finishRefresh()
                    }
                })
        } else {
            // With no login, no request is made; the empty image replaces the list and
            // LoginActivity opens.
            requireView().findViewById<ImageView>(R.id.iv_null)?.visibility = View.VISIBLE
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.visibility =
                View.GONE
            startActivity(LoginActivity::class.java)
        }
    }

    override fun onLazyClick(v: View) {}
    override fun onDestroyView() {
        // The pending request is cancelled before super.onDestroyView, so its callback does not
        // keep running against this fragment's view once the view is torn down.
        HttpRes.cancelSubscription(disposable)
        super.onDestroyView()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        load()
    }

    /**
     * No reset happens here, so this call requests whatever page the last successful response left
     * in page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        load()
    }

    override fun getRegisterEventBus(): Boolean {
        return true
    }
}

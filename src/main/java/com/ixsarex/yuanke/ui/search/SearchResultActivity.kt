/*
 * Searches articles for a keyword and lists them 10 per page, with pull-to-refresh and load-more.
 * getData runs search with the intent's key; search, also reached from the keyboard's search
 * action, stores the key, shows it in the edit box and adapter, resets page to 1 and calls load.
 * load cancels any request still in flight and then asks the article endpoint for key, page and
 * size. On success, page 1 replaces the list and later pages append; on error, page steps back.
 * Tapping a row opens the article in BaseWebviewActivity.
 */
package com.ixsarex.yuanke.ui.search

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.model.ArticleDataPage
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.adapter.SearchAdapter
import com.renrolin.xingyun.R
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_search_result.*

/**
 * Article search results for the extra "key", 10 per page. Finishing hands the last key back
 * to SearchActivity as the result extra "key".
 */
class SearchResultActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {

    // The page to request; onLoadMore raises it before load, while onRefresh and search set it
    // back to 1.
    private var page = 1
    private var key = ""
    // Held so that load and onDestroy can cancel the request in flight.
    private var disposable: Disposable? = null
    private val adapter by lazy { SearchAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_search_result

    override fun initView(savedInstanceState: Bundle?) {
        mRefreshLayout.setOnLoadMoreListener(this)
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadMore(true)
        tv_cancel.setOnClickListener(this)
        sRecyclerView.initRecyclerView(false, adapter)
        adapter.setOnItemClickListener { _, _, position ->
            val article = adapter.getItem(position)
            val bundle = Bundle()
            // A logged-in user whose redvip is true gets full_url; everyone else, logged-out users
            // included, gets article_url.
            if (UserInfo.isLogin && UserInfo.userInfo?.redvip == true) {
                bundle.putString("url", article?.full_url)
            } else {
                bundle.putString("url", article?.article_url)
            }
            bundle.putString("title", "文章详情")
            bundle.putBoolean("showTitle", true)
            startActivity(BaseWebviewActivity::class.java, bundle)
        }
        edt_search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = edt_search.text.toString().trim()
                // Blank or whitespace-only input is ignored: the keyboard stays up and the current
                // results remain.
                if (keyword.isNotBlank()) {
                    val imm = getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    search(keyword)
                }
            }
            // Returning false leaves the action to the default handling as well.
            return@setOnEditorActionListener false
        }
    }

    override fun getData() {
        search(intent.getStringExtra("key") ?: "")
    }

    private fun search(keyword: String) {
        key = keyword
        edt_search.setText(key)
        adapter.key = key
        page = 1
        load()
    }

    override fun load() {
        // With no keyword, the refresh spinner is stopped and no request is sent; a missing "key"
        // extra leads here through "".
        if (key.isBlank()) {
            mRefreshLayout.finishRefresh()
            return
        }
        val params = HashMap<String, String>()
        params["key"] = key
        params["page"] = page.toString()
        params["size"] = "10"
        HttpRes.cancelSubscription(disposable)
        disposable = HttpRes.requestGet("article", params, object : CustomCallBack<ArticleDataPage>() {
            override fun onSuccess(articleList: ArticleDataPage) {
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                // Page 1 replaces the list and shows the empty image instead of the list when
                // nothing came back; later pages only append non-empty data.
                if (page == 1) {
                    adapter.setNewData(articleList.page_data)
                    val empty = articleList.page_data.isNullOrEmpty()
                    mRefreshLayout.visibility = if (empty) View.GONE else View.VISIBLE
                    iv_null.visibility = if (empty) View.VISIBLE else View.GONE
                } else if (!articleList.page_data.isNullOrEmpty()) {
                    adapter.addData(articleList.page_data)
                }
                // For example, current_page 3 of last_page 3 turns load-more off and shows the
                // no-more-data footer.
                if (articleList.current_page >= articleList.last_page) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }

            override fun onError(e: ApiException) {
                super.onError(e)
                // This undoes the onLoadMore increment, so the next load-more asks for the same
                // page again; page 1 stays 1.
                if (page > 1) page--
                mRefreshLayout?.finishLoadMore()
                mRefreshLayout?.finishRefresh()
            }
        })
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        load()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        load()
    }

    override fun onLazyClick(v: View) {
        if (v.id == R.id.tv_cancel) onBackPressed()
    }

    // Every way out, including the cancel button through onBackPressed, hands back the last
    // searched key.
    override fun finish() {
        setResult(RESULT_OK, Intent().putExtra("key", key))
        super.finish()
    }

    override fun onDestroy() {
        HttpRes.cancelSubscription(disposable)
        super.onDestroy()
    }
}

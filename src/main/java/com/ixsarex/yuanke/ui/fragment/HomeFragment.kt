/*
 * Builds the home screen: a left list of article categories, a right list of articles paged by the
 * chosen category, and a grid of configurable action buttons. Each resume calls load, which
 * fetches the categories; changMenuType then marks the one at selectIndex, copies its menu_id,
 * resets page to 1 and calls getArticle. Load-more raises page before fetching, and a failed fetch
 * lowers it again. selectIndex, menu_id and page are state shared between these callbacks, so
 * menu_id has to be set before getArticle builds its query.
 */
package com.ixsarex.yuanke.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.base.BaseFragment
import com.ixsarex.yuanke.base.BaseWebviewActivity
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.model.ArticleDataPage
import com.ixsarex.yuanke.model.BannerData
import com.ixsarex.yuanke.model.Config
import com.ixsarex.yuanke.model.MenuType
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.model.VipUrl
import com.ixsarex.yuanke.model.itemsBut
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.adapter.HomeConfigAdapter
import com.ixsarex.yuanke.ui.adapter.HomeLeftAdapter
import com.ixsarex.yuanke.ui.adapter.HomeRightAdapter
import com.ixsarex.yuanke.ui.search.SearchActivity
import com.ixsarex.yuanke.widget.dialog.fragment.BaseDialogFragment
import com.ixsarex.yuanke.widget.dialog.fragment.CommonDialog
import com.ixsarex.yuanke.widget.dialog.fragment.ViewHolder
import com.ixsarex.yuanke.widget.divider.GridItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.renrolin.xingyun.R
import com.zhouyou.http.exception.ApiException
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), OnLoadMoreListener {


    // Each adapter is created lazily on first use, which is in initView.
    private val leftAdapter: HomeLeftAdapter by lazy { HomeLeftAdapter() }
    private val rightAdapter: HomeRightAdapter by lazy { HomeRightAdapter() }
    private val adapter: HomeConfigAdapter by lazy { HomeConfigAdapter() }

    // These handles are kept so a pending request can be cancelled, either by the next request of
    // the same kind or in onDestroyView.
    private var articleDisposable: Disposable? = null
    private var wzflDisposable: Disposable? = null
    private var bannerDisposable: Disposable? = null

    // Null until the first category response arrives, so changMenuType requests no articles before
    // then.
    private var menuTypeList: List<MenuType>? = null

    // Position in menuTypeList, kept across resumes so a reload keeps the same category selected.
    // If the new list is shorter than selectIndex + 1, no item is marked and menu_id keeps its
    // previous value.
    private var selectIndex = 0
    // Read from UserInfo once, on first access, and not refreshed afterwards.
    internal val config: Config? by lazy { UserInfo.config }

    var list: MutableList<BannerData> = ArrayList()


    override fun initView(savedInstanceState: Bundle?) {
        leftRecyclerView?.initRecyclerView(false, leftAdapter)
        rightRecyclerView?.initRecyclerView(false, rightAdapter)
        // The grid's span count comes from config line_each, and falls back to one column when
        // config or btn_act_img is null.
        configRecyclerView?.initRecyclerView(true, adapter, config?.btn_act_img?.line_each ?: 1)
        configRecyclerView.addItemDecoration(
            GridItemDecoration.Builder(requireContext(), 1)
                .setDividerWidthPx(20)
                .setIsOnlySpace(true)
                .build()
        )


        adapter.setNewData(config?.btn_act_img?.items)
        // The button's type picks the target screen; a null or unknown type only shows an error
        // toast.
        adapter.setOnItemClickListener { _, _, position ->
            val itemsBut = adapter.getItem(position)
            when (itemsBut?.type) {
                "search" -> startActivity(SearchActivity::class.java)
                "webview" -> {
                    val bundle = Bundle()
                    bundle.putString("url", itemsBut.url)
                    bundle.putBoolean("showTitle", false)
                    startActivity(BaseWebviewActivity::class.java, bundle)
                }
                else -> ToastUtils.show("服务类型错误，请联系管理员")
            }
        }

        mRefreshLayout?.setOnLoadMoreListener(this@HomeFragment)
        // Pull-to-refresh is off, so page 1 is requested only through changMenuType and further
        // pages only through onLoadMore.
        mRefreshLayout?.setEnableRefresh(false)
        mRefreshLayout?.setEnableLoadMore(true)
        // Tapping a category moves the selection and restarts paging for it from page 1.
        leftAdapter.setOnItemClickListener { _, _, position ->
            selectIndex = position
            changMenuType()

        }

        rightAdapter.setOnItemClickListener { _, _, position ->
            val article = rightAdapter.getItem(position)
            val bundle = Bundle()
            // Logged-in VIP users get the full article, everyone else the regular one
            if (UserInfo.isLogin && UserInfo.userInfo?.redvip == true) {
                bundle.putString("url", article?.full_url)
            } else {
                bundle.putString("url", article?.article_url)
            }
            bundle.putString("title", "文章详情")
            bundle.putBoolean("showTitle", true)
            startActivity(BaseWebviewActivity::class.java, bundle)
        }

    }

    // One-based page number. Example: after two load-mores page is 3; if that request fails,
    // onError sets it back to 2, so the next load-more asks for page 3 again.
    private var page = 1
    // Empty until a category has been selected, and getArticle sends whatever value it holds.
    private var menu_id = ""

    private fun getArticle() {
        val map = hashMapOf<String, String>()
        map["menu_id"] = menu_id
        map["page"] = page.toString()
        // Pages are requested in fixed sizes of 10 articles.
        map["size"] = "10"


        // Each call cancels the earlier request and stores the newest one.
        HttpRes.cancelSubscription(articleDisposable)
        articleDisposable = HttpRes.requestGet("article", map,
            object : CustomCallBack<ArticleDataPage>() {
                override fun onSuccess(articleDataList: ArticleDataPage) {

                    mRefreshLayout?.finishRefresh()
                    mRefreshLayout?.finishLoadMore()
                    val pageData = articleDataList.page_data
                    // Page 1 replaces the list, even with a null or empty page_data, and later
                    // pages append to it. An empty later page changes nothing.
                    if (page == 1) {
                        rightAdapter.setNewData(pageData)
                    } else {
                        if (!pageData.isNullOrEmpty()) {
                            rightAdapter.addData(pageData)
                        }
                    }


                }

                // A failed page is asked for again on the next load-more.
                override fun onError(e: ApiException) {
                    super.onError(e)
                    mRefreshLayout?.finishRefresh()
                    mRefreshLayout?.finishLoadMore()
                    if (page > 1) page--
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, returning to the screen reloads the categories and
        // replaces the article list with page 1 of the selected category.
        load()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()

    }

    // Cancels the article and category requests still pending when the view is torn down, before
    // the base class finishes its own cleanup.
    override fun onDestroyView() {
        HttpRes.cancelSubscription(articleDisposable)
        HttpRes.cancelSubscription(wzflDisposable)
        super.onDestroyView()
    }

    override fun onLazyClick(v: View) {
        when (v.id) {

        }
    }


    // Shows a dialog with the configured advertising image, falling back to a local image on
    // error. Tapping the image opens config advertising_web in a webview without a title bar and
    // closes the dialog.
    private fun adDilog() {
        val fragment = CommonDialog.newInstance()
            .setLayoutId(R.layout.layout_ad)
            .setConvertListener(object : CommonDialog.ViewConvertListener {
                override fun convertView(holder: ViewHolder, fragment: BaseDialogFragment) {
                    val ivAd = holder.getView<ImageView>(R.id.iv_ad)
                    GlideApp.with(requireActivity())
                        .load(config?.advertising_img)
                        .centerCrop()
                        .error(R.mipmap.ic_main_hy_b)
                        .placeholder(R.drawable.shape_err_image)
                        .into(ivAd)
                    ivAd.clickWithTrigger {
                        val bundle = Bundle()
                        bundle.putString("url", config?.advertising_web)
                        bundle.putBoolean("showTitle", false)
                        startActivity(BaseWebviewActivity::class.java, bundle)
                        fragment.dismiss()
                    }

                }

            })


            .setOutCancel(false)
            .setDimAmout(0.5f)
            .setMargin(20)
            .setGravity(Gravity.CENTER)
        fragment.show(childFragmentManager)
    }

    override fun getData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun load() {

        // Passes no query parameters; on success it stores the list and reapplies the current
        // selection.
        wzflDisposable = HttpRes.requestGet("wzfl", null, object : CustomCallBack<List<MenuType>>() {
            override fun onSuccess(menuList: List<MenuType>) {
                menuTypeList = menuList
                changMenuType()
            }

        })
    }

    // Example: with three categories and selectIndex 1, items 0 and 2 are unmarked, item 1 is
    // marked, its menu_id is stored and page 1 is fetched. An empty or null list clears the left
    // adapter and fetches no articles.
    private fun changMenuType() {
        menuTypeList?.forEachIndexed { index, menuType ->
            menuType.select = false
            if (selectIndex == index) {
                menuType.select = true
                menu_id = menuType.menu_id
            }
        }
        leftAdapter.setNewData(menuTypeList)
        if (!menuTypeList.isNullOrEmpty()) {
            page = 1
            getArticle()
        }
    }

    // The page is raised before the request because getArticle reads page when it builds the
    // query.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        page++
        getArticle()
    }

    // Requests the member-center address and, on success, opens it in a webview; the title is set
    // but showTitle is false.
    private fun getVipurl() {

        HttpRes.requestGet("vipUrl", null, object : CustomCallBack<VipUrl>() {
            override fun onSuccess(vipUrl: VipUrl) {
                val bundle = Bundle()
                bundle.putString("url", vipUrl.info)
                bundle.putString("title", "会员中心")
                bundle.putBoolean("showTitle", false)
                startActivity(BaseWebviewActivity::class.java, bundle)
            }
        })
    }
}

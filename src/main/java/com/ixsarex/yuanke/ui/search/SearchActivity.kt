/*
 * Shows two ways to start a search: saved history as tags and hot terms from the app config as a
 * list. A tap on either, or the keyboard's search action, runs startResult. startResult saves the
 * keyword to UserInfo history, redraws the tags and opens SearchResultActivity with request code
 * 1111. When that screen returns, onActivityResult writes its "key" extra back into the search box
 * and the history.
 */
package com.ixsarex.yuanke.ui.search

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.ui.adapter.HistoryTagAdapter
import com.ixsarex.yuanke.ui.adapter.HotAdapter
import com.renrolin.xingyun.R
import com.zhy.view.flowlayout.FlowLayout
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {


    override fun getLayoutId(): Int = R.layout.activity_search
    // Left empty: nothing is requested here, since all content comes from UserInfo and its config.
    override fun load() {

    }


    private val adapter by lazy { HotAdapter() }
    private val config by lazy { UserInfo.config }
    override fun initView(savedInstanceState: Bundle?) {
        tv_cancel.setOnClickListener(this)

        history_flow.adapter = HistoryTagAdapter(UserInfo.userHistory)
        history_flow.setOnTagClickListener { view: View, position: Int, parent: FlowLayout ->
            var key = UserInfo.userHistory[position]
            edt_search.setText(key)
            if (!key.isNullOrBlank()) {
                startResult(key)
            }
            true
        }
        hotRecyclerView.initRecyclerView(true, adapter, 2)
        // hot_search is one space-separated string, so "math art music" gives three items; a null
        // config or field passes null to setNewData.
        adapter.setNewData(config?.hot_search?.split(" "))
        adapter.setOnItemClickListener { adapter, view, position ->
            var key = adapter.getItem(position) as String?
            edt_search.setText(key)
            if (!key.isNullOrBlank()) {
                startResult(key)
            }
        }
        edt_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only this path trims, so "  math " is searched and saved as "math"; tags and hot
                // terms are passed as stored.
                val edt_keyword = edt_search.text.toString().trim()
                if (edt_keyword.isNotBlank()) {
                    val imm: InputMethodManager = getSystemService(Service.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    startResult(edt_keyword)
                }
            }
            // Returning false leaves the action unconsumed, so default editor handling still runs.
            return@setOnEditorActionListener false
        }
    }

    private fun startResult(key: String) {
        UserInfo.saveUserHistory(key)
        // The adapter is rebuilt from the current history list so the keyword just saved shows up
        // as a tag.
        history_flow.adapter = HistoryTagAdapter(UserInfo.userHistory)
        var bundle = Bundle()
        bundle.putString("key", key)
        startActivityForResult(SearchResultActivity::class.java, bundle, 1111)
    }


    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                onBackPressed()
            }

        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result code, including a cancelled return; a missing intent or extra is
        // saved to history as an empty string.
        if (requestCode == 1111) {
            var key = data?.getStringExtra("key")
            edt_search.setText(data?.getStringExtra("key"))
            UserInfo.saveUserHistory(key ?: "")
            history_flow.adapter = HistoryTagAdapter(UserInfo.userHistory)
        }
    }
}

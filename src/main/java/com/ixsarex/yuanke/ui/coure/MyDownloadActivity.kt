/*
 * Shows the downloaded lessons as one row per course, and tapping a row opens that course's lesson
 * list. Each onResume calls load. load reads every downloaded task from TasksManagerDBController,
 * parses the course JSON stored with it and wraps the task in an AudioBean. It then collects the
 * beans under their courseId in map and turns each non-empty group into a DownloadSectionBean for
 * the adapter. The database controller is created lazily on first use and closed in onDestroy.
 */
package com.ixsarex.yuanke.ui.coure

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.model.AudioBean
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.DownloadSectionBean
import com.ixsarex.yuanke.play.music.download.TasksManagerDBController
import com.ixsarex.yuanke.ui.adapter.DownLoadAdapter
import com.ixsarex.yuanke.utils.GsonUtils
import com.renrolin.xingyun.R
import kotlinx.android.synthetic.main.activity_coure_download.*

class MyDownloadActivity: BaseActivity() {

    private val db by lazy { TasksManagerDBController() }
    private val downLoadAdapter by lazy { DownLoadAdapter() }
    // Maps a course id to the lessons downloaded for it. It is cleared at the start of each load
    // so a group never keeps beans from an earlier pass.
    private val map = mutableMapOf<String,MutableList<AudioBean>>()

    override fun getLayoutId(): Int = R.layout.activity_coure_download

    override fun initView(savedInstanceState: Bundle?) {

        tv_title.text =  "我的下载"
        iv_left.visibility = View.VISIBLE
        iv_left.setOnClickListener(this)

        mRecyclerView.initRecyclerView(false,downLoadAdapter)
        // Only the section's course_id is passed on; MyDownloadListActivity rebuilds its own
        // lesson list from the database for that id.
        downLoadAdapter.setOnItemClickListener { adapter, view, position ->
             val it = adapter.data[position] as DownloadSectionBean
                val b = Bundle()
                b.putString("courseId",it.course_id)
                startActivity(MyDownloadListActivity::class.java,b)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume means tasks removed from the database while another screen was
        // open drop out of the list on return.
        load()
    }

    override fun load() {
        map.clear()
        val downloadedTasks = db.downloadedTasks
        downloadedTasks.forEach {
            val courseStr= it.courseStr
            // A blank or unparsable course string gives a null course. The lesson is still grouped
            // and listed, just with null album, cover and course.
            val course = if (!TextUtils.isEmpty(courseStr)){
                try {
                    GsonUtils.gson.fromJson(courseStr,Course::class.java)
                }catch (e:Exception){
                    Log.e("GsonUtils",e.message?:"")
                    null
                }
            }else null

            val bean = AudioBean()
            bean.albumId = it.courseId
            bean.id = it.lessid
            bean.type = AudioBean.Type.AUDIO
            bean.title = it.name
            bean.path = it.path
            bean.url = it.url
            bean.album = course?.course_detail
            bean.coverPath = course?.course_imgurl
            bean.course = course

            // group downloaded lessons by course
            if (!map.containsKey(it.courseId)){
                val list = mutableListOf<AudioBean>()
                list.add(bean)
                map[it.courseId] = list
            }else{
                map[it.courseId]?.add(bean)
            }
        }
        val list = mutableListOf<DownloadSectionBean>()
        map.forEach {
            if (!it.value.isNullOrEmpty()){
                val bean = DownloadSectionBean()
                // A section takes its course from its first bean only. For example, if two tasks
                // of one course carry different JSON, the one read first wins.
                bean.course = it.value[0].course
                bean.course_id = it.key
                bean.audioBeanList = it.value
                list.add(bean)
            }
        }
        downLoadAdapter.setNewData(list)
    }

    override fun onLazyClick(v: View) {
        when(v.id){
            R.id.iv_left -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this call db must not be used again, because the lazy delegate keeps returning the
        // same closed controller.
        db.closeTasks()
    }
}

/*
 * Lists the downloaded lessons of one course, plays a tapped lesson, and offers an edit mode to
 * select and delete downloads. initView reads all downloaded tasks and groups them by courseId as
 * MyDownloadActivity does, but it also marks tasks of type "2" as video. It then shows only the
 * group for the passed courseId. Edit mode sets isEdite on the adapter and reveals the ll_cp bar,
 * whose tv_all and tv_del buttons act on the isCheck flags of the adapter's beans. load is empty,
 * so the list is built once per creation and afterwards changes only through deletion.
 */
package com.ixsarex.yuanke.ui.coure

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.lzx.starrysky.StarrySky
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.expand.transSongInfo
import com.ixsarex.yuanke.model.AudioBean
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.play.music.download.TasksManagerDBController
import com.ixsarex.yuanke.ui.adapter.DownLoadListAdapter
import com.ixsarex.yuanke.utils.GsonUtils
import com.renrolin.xingyun.R
import kotlinx.android.synthetic.main.activity_coure_download.*

class MyDownloadListActivity : BaseActivity() {

    private val db by lazy { TasksManagerDBController() }
    private val downLoadAdapter by lazy { DownLoadListAdapter() }
    // Filled once in initView and never cleared, unlike the map in MyDownloadActivity.
    private val map = mutableMapOf<String,MutableList<AudioBean>>()

    override fun getLayoutId(): Int = R.layout.activity_coure_download

    override fun load() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // The courseId sent by MyDownloadActivity. If it is missing or matches no group, list is
        // null and the adapter gets null data.
        val courseId = intent.getStringExtra("courseId")
        tv_title.text =  "已下载列表"
        tv_right.text = "编辑"
        tv_right.setTextColor(Color.parseColor("#29A3F6"))

        iv_left.visibility = View.VISIBLE
        tv_right.visibility = View.VISIBLE
        // The select-all and delete bar stays hidden until edit mode is turned on through
        // tv_right.
        ll_cp.visibility = View.GONE

        iv_left.setOnClickListener(this)
        tv_right.setOnClickListener(this)
        tv_all.setOnClickListener(this)
        tv_del.setOnClickListener(this)

        mRecyclerView.initRecyclerView(false,downLoadAdapter)

        val downloadedTasks = db.downloadedTasks
        downloadedTasks.forEach {
            val courseStr = it.courseStr
            val course = if (!TextUtils.isEmpty(courseStr)){
                try {
                    GsonUtils.gson.fromJson(courseStr, Course::class.java)
                } catch (e:Exception){
                    Log.e("GsonUtils",e.message?:"")
                    null
                }
            }else null

            val bean = AudioBean()
            bean.albumId = it.courseId
            bean.id = it.lessid
            bean.title = it.name
            bean.path = it.path
            bean.url = it.url
            // Only the exact string "2" marks a video; any other value, including null, gives
            // audio.
            if (it.type == "2"){
                bean.type = AudioBean.Type.VIDEO
            }else{
                bean.type = AudioBean.Type.AUDIO
            }
            bean.album = course?.course_detail
            bean.coverPath = course?.course_imgurl
            bean.course = course

            if (!map.containsKey(it.courseId)){
                val list = mutableListOf<AudioBean>()
                list.add(bean)
                map[it.courseId] = list
            }else{
                map[it.courseId]?.add(bean)
            }
        }

        // point each lesson of the course at its downloaded file
        val list = map[courseId]
        // Each bean holds its own separately parsed Course, so only that bean's own lesson gets a
        // path in its copy. For example, with lessons A and B downloaded, the course inside A's
        // bean gets A's path but not B's.
        list?.forEach {
            it.course?.lessons?.forEach { ls->
                if (ls.lesson_id == it.id){
                    ls.lesson_filepath = it.path
                }
            }
        }

        downLoadAdapter.setNewData(list)

        downLoadAdapter.setOnItemClickListener { adapter, view, position ->
            val it = adapter.getItem(position) as AudioBean?
           val course = it?.course
            // The tapped item's whole course becomes the player's play list, and the tapped
            // lesson's id is passed along as music_id.
            val songs = course.transSongInfo()

            StarrySky.with().updatePlayList(songs)
            val b = Bundle()
            b.putSerializable("playCoure", course)
            b.putString("music_id", it?.id)
            if (it?.type == AudioBean.Type.VIDEO) {
                StarrySky.with().stopMusic()
                startActivity(PlayCourseActivity::class.java,b)
            } else {
                startActivity(PlayVideoCourseActivity::class.java,b)
            }
        }
    }

    // isall holds the state of the select-all toggle, and isEdite mirrors the adapter's edit mode.
    private var isall = false
    private var isEdite = false

    override fun onLazyClick(v: View) {
        when(v.id){
            R.id.iv_left -> finish()
            R.id.tv_all -> {
                if(!isall){
                    isall = true
                    tv_all.text = "取消全选"
                }else{
                    isall = false
                    tv_all.text = "全选"
                }
                // Sets the flag on every bean in the adapter's data, not only the visible rows,
                // then redraws all rows.
                downLoadAdapter.data.forEach {
                    it.isCheck = isall
                }
                downLoadAdapter.notifyDataSetChanged()
            }
            R.id.tv_del -> {
                // Checked beans are removed from the database by url, and unchecked ones are
                // copied into a new list that replaces the adapter data. For example, with 3 items
                // and 1 checked, 2 remain. isall and the tv_all label are left unchanged.
                val list = mutableListOf<AudioBean>()
                downLoadAdapter.data.forEach {
                    if (it.isCheck){
                        db.removeDownloadedTasks(it.url)
                    }else{
                        list.add(it)
                    }
                }
                downLoadAdapter.setNewData(list)
            }
            R.id.tv_right -> {
                if (!isEdite){
                    isEdite = true
                    downLoadAdapter.isEdite = true
                    downLoadAdapter.notifyDataSetChanged()
                    ll_cp.visibility = View.VISIBLE
                    tv_right.text = "取消"
                }else{
                    // Leaving edit mode hides the bar but leaves each bean's isCheck and isall as
                    // they were.
                    ll_cp.visibility = View.GONE
                    tv_right.text = "编辑"
                    isEdite = false
                    downLoadAdapter.isEdite = false
                    downLoadAdapter.notifyDataSetChanged()
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this call db must not be used again, because the lazy delegate keeps returning the
        // same closed controller.
        db.closeTasks()
    }
}

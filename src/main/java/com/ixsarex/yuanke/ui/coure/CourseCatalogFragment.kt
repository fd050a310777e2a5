/*
 * Shows a course's lessons in a RecyclerView and opens a player screen when a lesson is tapped.
 * The course comes in as the Serializable "pageDate" argument in initView. Later events with code
 * 17 carry a DetailCourse whose lessons replace the stored course's lessons and refresh the list.
 * A tap on a lesson with need_pay 0 starts PlayVideoCourseActivity for lesson_type 2, or
 * PlayCourseActivity otherwise, passing the course and the lesson_id. Any other lesson only shows
 * a purchase toast.
 */
package com.ixsarex.yuanke.ui.coure

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hjq.toast.ToastUtils
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.ixsarex.yuanke.base.BaseFragment
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.expand.transSongInfo
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.DetailCourse
import com.ixsarex.yuanke.model.Lesson
import com.ixsarex.yuanke.ui.adapter.CoureCataLogAdapter
import com.renrolin.xingyun.R

/**
 *课程目录
 */
class CourseCatalogFragment : BaseFragment() {
    private var pageDate: Course? = null
    private val adapter by lazy { CoureCataLogAdapter() }
    override fun getLayoutId() = R.layout.fragment_coure_catalog
    override fun getRegisterEventBus() = true
    override fun receiveEvent(event: EventBusEvent) {
        if (event.code == 17) {
            val tempPageDate = event.data as DetailCourse
            // The course object keeps the lessons, so a later tap passes the refreshed list to the
            // player screen; while pageDate is null the assignment is skipped.
            pageDate?.lessons = tempPageDate.lessons
            adapter.setNewData(pageDate?.lessons)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView)?.initRecyclerView(false, adapter)
        pageDate = arguments?.getSerializable("pageDate") as Course
        adapter.setNewData(pageDate?.lessons)
        adapter.setOnItemClickListener { _, _, position ->
            val lessonBean = adapter.getItem(position)
            if (lessonBean != null) {
                if (lessonBean.need_pay == 0) {
                    val bundle = Bundle().apply {
                        // Both player screens get the whole course plus the tapped lesson's id, so
                        // the player can locate the lesson within the course.
                        putSerializable("playCoure", pageDate)
                        putString("music_id", lessonBean.lesson_id)
                    }
                    if (lessonBean.lesson_type == 2) {
                        // For type 2 the whole course is converted by transSongInfo and loaded
                        // into the StarrySky playlist first; for the other branch any StarrySky
                        // playback is stopped instead.
                        val infos: MutableList<SongInfo> = pageDate.transSongInfo()
                        StarrySky.with().updatePlayList(infos)
                        startActivity(PlayVideoCourseActivity::class.java, bundle)
                    } else {
                        StarrySky.with().stopMusic()
                        startActivity(PlayCourseActivity::class.java, bundle)
                    }
                } else {
                    ToastUtils.show("请购买")
                }
            }
        }
    }

    override fun onLazyClick(v: View) {

    }

    override fun load() {

    }


}

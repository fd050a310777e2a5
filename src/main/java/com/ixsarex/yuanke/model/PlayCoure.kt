/*
 * Serializable playback record for a lesson video, whose constructor parameters are copied into
 * mutable properties by the init block.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

class PlayCoure(course_id: Int, lesson_id: Int, fileurl: String, filetitle: String, webUrl: String, position: Int = 0, fileSize: Int = 0, fileProcess: Int = 0) : Serializable {
    var course_id: Int = 0//课程id
    var Lesson_id: Int = 0//视频id
    var fileurl: String//视频地址
    var filetitle: String//视频标题
    var webUrl: String//视频详情页面
    var position: Int = 0//播放位置
    var fileSize: Int = 0//视频大小
    var fileProcess: Int = 0//视频下载进度

    init {
        this.course_id = course_id
        // The capitalised property name differs from the parameter, so no this is needed.
        Lesson_id = lesson_id
        this.fileurl = fileurl
        this.filetitle = filetitle
        this.webUrl = webUrl
        this.position = position
        this.fileSize = fileSize
        this.fileProcess = fileProcess
    }
}

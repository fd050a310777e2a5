package com.ixsarex.yuanke.model

import java.io.Serializable

/**
 * Every property is a String or an Int, so Java serialization needs no extra handling.
 */
data class Lesson (
    var course_id: String,//课程id
    var lesson_detail: String,//简述
    var lesson_fileurl: String,//课程地址（文件模式）
    var lesson_filepath: String,//储存地址
    var lesson_filesuffix: String,//后缀格式（文件模式）
    var lesson_id: String,//视频id
    var lesson_title: String,//标题
    var lesson_type: Int,//视频类型（1：文件模式，2：视频模式）
    var lesson_done: Int,//是不是下载完成（1：下载完成，其它：未下载完成）
    var lesson_total: Int,//未下载的情况下为文件总大小
    var need_pay: Int//是否需要购买
) : Serializable

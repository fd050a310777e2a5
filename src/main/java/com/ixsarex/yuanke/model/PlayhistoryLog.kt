/*
 * Serializable data class for one lesson play-history entry with its course details; only
 * course_id may be null.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class PlayhistoryLog(
    var create_at: String,
    var lesson_detail: String,
    var lesson_done: Int,
    var lesson_fileurl: String,
    var lesson_id: String,
    var lesson_title: String,
    var lesson_total: Int,
    var lesson_type: Int,
    var course_title: String,
    var course_id: String?,
    var course_imgurl: String,
    var need_pay: Int
) : Serializable

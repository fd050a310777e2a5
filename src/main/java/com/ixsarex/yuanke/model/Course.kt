/*
 * Holds one course's listing fields and its lessons; being Serializable, it can be passed whole by
 * Java serialization only if its Lesson elements are serializable too.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

/**
 * position defaults to 0, so it is the only parameter a caller may omit.
 */
data class Course(
    var course_detail: String,
    var course_id: String,
    var course_imgurl: String,
    var course_newprice: Double,
    var course_oldprice: Double,
    var course_people: Long,
    var course_subtitle: String,
    var course_title: String,
    var course_total: Long,
    var course_update: Long,
    var is_purchased: Boolean,
    var position: Int = 0,
    var lessons: List<Lesson>,
    var type: Int, var lastLessonId: Long
) : Serializable

/*
 * One page of Course results with its paging counters; per_page is kept as a String.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class CourseDataPage(
    var current_page: Int,
    var last_page: Int,
    var page_data: List<Course>,
    var per_page: String,
    var total: Int
) : Serializable

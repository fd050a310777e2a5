/*
 * Describes one page of articles: paging numbers, the total and that page's Article list.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class ArticleDataPage(
    var current_page: Int,
    var last_page: Int,
    var page_data: List<Article>,
    var per_page: String,
    var total: Int
) : Serializable

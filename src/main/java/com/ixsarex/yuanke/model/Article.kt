/*
 * Mutable, Java-serializable record of one article: its id, name, content, two URLs and integer
 * counters.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class Article
    (
    var article_id: String,
    var article_name: String,
    var article_content: String,
    var article_url: String,
    var full_url: String,
    var article_read: Int,
    var article_like: Int,
    var is_free: Int
) : Serializable

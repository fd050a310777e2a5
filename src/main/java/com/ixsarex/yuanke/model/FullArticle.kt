/*
 * Serializable article holding full text and a string list, keyed by article_id.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

class FullArticle(var article_id: String, var article_full: String, var p_list: List<String>) : Serializable

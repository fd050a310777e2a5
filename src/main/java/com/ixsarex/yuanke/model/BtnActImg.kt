/*
 * Pairs a line_each count with a list of itemsBut entries, serializable as one object.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class BtnActImg(
    var line_each :Int,
    var items :List<itemsBut>
) : Serializable

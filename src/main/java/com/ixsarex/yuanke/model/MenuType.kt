/*
 * Serializable menu entry: id, name and a mutable selection flag.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class MenuType(
        var menu_id: String,
        var menu_name: String,
        var select: Boolean
) : Serializable

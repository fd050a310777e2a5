/*
 * Serializable wrapper around a single info string.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class VipUrl(
    var info: String

) : Serializable

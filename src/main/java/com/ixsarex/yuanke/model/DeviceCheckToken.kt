/*
 * Single-string wrapper that, unlike the other models here, is not Serializable.
 */
package com.ixsarex.yuanke.model

data class DeviceCheckToken(
    var info: String
)

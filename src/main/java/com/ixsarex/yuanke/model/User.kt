package com.ixsarex.yuanke.model

/**
 * The "vipInfo" reply as the web screen reads it: only logged and passed on as event data.
 */
data class User(
    var nickname: String?,
    var avatar: String?,
    var redvip: Boolean,
    var redvipExpireDate: String?
)

/*
 * Member status fields. Unlike User, avatar and nickname are declared non-null here.
 */
package com.ixsarex.yuanke.model

data class VipInfo(
    var redvip: Boolean,
    var avatar: String,
    var nickname: String,
    var redvipExpireDate: String?
)

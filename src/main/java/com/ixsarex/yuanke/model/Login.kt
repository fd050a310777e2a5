package com.ixsarex.yuanke.model

/**
 * Unlike the other models here, Login does not implement Serializable.
 */
data class Login (
        var lguser_avatar: String,//用户头像
        var lguser_id: String,//用户id
        var lguser_mobile: String,//手机号
        var lguser_nickname: String,//昵称
        var redvip: Boolean,//VIP类型
        var lguser_token: String//Token
)

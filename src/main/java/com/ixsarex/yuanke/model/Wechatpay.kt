package com.ixsarex.yuanke.model

/**
 * Pay parameters from "makePay": the WeChat fields, or info, the Alipay order string.
 */
data class Wechatpay(
    var partnerid: String?,
    var prepayid: String?,
    var noncestr: String?,
    var sign: String?,
    var timestamp: String?,
    var info: String?
)

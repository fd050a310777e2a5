/*
 * Builds a WeChat PayReq from the order fields and sends it through a WeChat API registered with
 * APP_ID.
 */
package com.ixsarex.yuanke.utils

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Starts a WeChat payment; the result comes back through WXPayEntryActivity (event 19). */
object WXUtil {
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    fun invokeWxPay(activity: Activity, partnerid: String?, prepayid: String?, noncestr: String?, sign: String?, timestamp: String?) {
        val api = WXAPIFactory.createWXAPI(activity, APP_ID)
        api.registerApp(APP_ID)
        api.sendReq(PayReq().apply {
            appId = APP_ID
            partnerId = partnerid
            prepayId = prepayid
            // The package value is fixed. The other fields pass through as given, nulls included.
            packageValue = "Sign=WXPay"
            nonceStr = noncestr
            timeStamp = timestamp
            this.sign = sign
        })
    }
}

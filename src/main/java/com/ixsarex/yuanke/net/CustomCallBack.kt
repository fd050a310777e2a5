/*
 * Base callback for the HttpRes requests that turns server error codes into app-wide reactions.
 * Code 401 cancels all tracked requests and posts an EventBusEvent(999). Code 402 cancels them and
 * then fetches a new token with a signed GET. Any other code shows the error message as a toast,
 * and subclasses only implement onSuccess.
 */
package com.ixsarex.yuanke.net

import com.hjq.toast.ToastUtils
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.model.Token
import com.ixsarex.yuanke.utils.MD5
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.SystemUtil
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

abstract class CustomCallBack<T> : SimpleCallBack<T>() {
    val SERVICE_TOKEN_TYPE_1 = 401
    val SERVICE_TOKEN_TYPE_2 = 402
    override fun onError(e: ApiException) {
        when (e.code) {
            SERVICE_TOKEN_TYPE_1 -> {
                HttpRes.cancelAllSubscription()
                //错误码401标识token过期
                EventMassage.sendEvent(EventBusEvent(999))
            }
            SERVICE_TOKEN_TYPE_2 -> {
                HttpRes.cancelAllSubscription()
                // The GET runs synchronously, and its access_token is saved under authentication,
                // where gethttpHeaders picks it up for later requests; the tracking set was just
                // cleared, but clear leaves it usable, so this request is still tracked.
                val commonParams = getCommonParams()
                HttpRes.requestGet("token", commonParams, object : CustomCallBack<Token>() {
                    override fun onSuccess(token: Token) {
                        SPUtils.getInstance().put("authentication", token.access_token)
                    }
                }, true)
            }
            else -> {
                ToastUtils.show(e.message)
            }
        }
    }


    private fun getCommonParams(): HashMap<String, String> {
        val nonce = SystemUtil.getUUID()
        // The timestamp is in seconds, not milliseconds: 12345678 ms gives "12345".
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val params = HashMap<String, String>()
        params["appid"] = "test"
        params["nonce"] = nonce
        params["timestamp"] = timestamp
        // The signed string lists the fields in this fixed order and includes an appsercet field
        // that is not sent among the params; only its lowercase MD5 goes out as sign.
        val md5str = "appid=test&appsercet=123456&nonce=$nonce&timestamp=$timestamp"
        val sign = MD5.encryptMD5(md5str).lowercase()
        params["sign"] = sign
        return params
    }
}

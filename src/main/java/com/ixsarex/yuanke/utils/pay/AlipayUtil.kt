package com.ixsarex.yuanke.utils.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.ixsarex.yuanke.utils.UIHandler
import kotlin.concurrent.thread

class AlipayUtil private constructor() {
    companion object {
        private val single by lazy { AlipayUtil() }
        fun getInstance(): AlipayUtil = single
    }

    /** Runs the Alipay SDK off the main thread; cb gets the result on it. */
    fun pay(activity: Activity, orderInfo: String?, flag: Boolean, cb: AlipayCallBack) {
        thread {
            val result = PayTask(activity).payV2(orderInfo, flag)
            UIHandler.get().post { cb.callBack(PayResult(result)) }
        }
    }
}

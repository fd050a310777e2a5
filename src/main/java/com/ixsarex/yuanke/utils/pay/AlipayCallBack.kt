/*
 * Receives an Alipay PayResult; by default callBack does nothing with it.
 */
package com.ixsarex.yuanke.utils.pay

interface AlipayCallBack {
    fun callBack(pay: PayResult) {}
}

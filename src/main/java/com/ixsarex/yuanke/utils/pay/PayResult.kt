package com.ixsarex.yuanke.utils.pay

/** The map PayTask.payV2 returns: resultStatus ("9000" paid, "8000" pending) and result. */
class PayResult(raw: Map<String, String>?) {
    val resultStatus: String? = raw?.get("resultStatus")
    val result: String? = raw?.get("result")
}

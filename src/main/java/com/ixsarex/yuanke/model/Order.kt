/*
 * Serializable order: an id plus an integer paid flag.
 */
package com.ixsarex.yuanke.model

import java.io.Serializable

data class Order(
        var is_pay: Int, //是否已经支付
        var order_id: String//订单id
) : Serializable

package com.ixsarex.yuanke.model;

/** Java, because callers read is_pay() as a function (0 = not paid). */
public class QueryPay {
    private int is_pay;
    private String order_id;

    public int is_pay() { return is_pay; }

    public String getOrder_id() { return order_id; }
}

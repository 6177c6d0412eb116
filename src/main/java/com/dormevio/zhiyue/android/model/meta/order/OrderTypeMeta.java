/*
 * Pairs an order type id with its name; the constants hold the string ids for reservation and
 * product orders.
 */
package com.dormevio.zhiyue.android.model.meta.order;

public class OrderTypeMeta {

    // 订单申请预定类型
    public static final String RESERVATION = "1";
    // 订单购买产品类型
    public static final String PRODUCT = "2";

    String id;
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

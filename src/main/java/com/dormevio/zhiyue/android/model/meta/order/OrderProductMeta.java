/*
 * Holds one product of an order, serializable, with its price kept as text and parsed on request.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 产品信息 对应服务器
 */
public class OrderProductMeta implements Serializable {
    String itemId;
    String price;	// 价格
    String id;
    String imageId; // 图片
    String name;	// 产品名字
    String desc;

    public String getItemId() {
        return itemId;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Parses price on each call. A non-numeric price throws NumberFormatException and a null price
     * throws NullPointerException.
     */
    public Double getDoublePrice() throws NumberFormatException {
        return Double.valueOf(price);
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}

package com.dormevio.zhiyue.android.model.meta.article;

/**
 * 文章售卖的订单项；type 是订单类型（1 预约，2 商品）
 */
public class SellItem {

	String itemId;
	int type;

	public String getItemId() {
		return itemId;
	}

	public int getType() {
		return type;
	}
}

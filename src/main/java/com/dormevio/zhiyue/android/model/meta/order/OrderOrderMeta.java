package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.model.meta.user.User;

import java.util.List;
import java.util.Map;

/**
 * 已下的订单；status 0 未确认，1 已确认
 */
public class OrderOrderMeta {

	String orderId;
	String itemId;
	String type;
	String title;
	Map<String, String> data;
	long createTime;
	int status;
	OrderItemMeta item;
	List<OrderProductMeta> products;
	List<Integer> productNums;
	User buyer;

	/**
	 * Copies the other order's state in place; orderId is kept.
	 */
	public void updateItem(OrderOrderMeta another) {
		this.itemId = another.itemId;
		this.type = another.type;
		this.title = another.title;
		this.data = another.data;
		this.createTime = another.createTime;
		this.status = another.status;
		this.item = another.item;
		this.products = another.products;
		this.productNums = another.productNums;
		this.buyer = another.buyer;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getTitle() {
		return title;
	}

	public Map<String, String> getData() {
		return data;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}

	public OrderItemMeta getItem() {
		return item;
	}

	public List<OrderProductMeta> getProducts() {
		return products;
	}

	public List<Integer> getProductNums() {
		return productNums;
	}

	public User getBuyer() {
		return buyer;
	}
}

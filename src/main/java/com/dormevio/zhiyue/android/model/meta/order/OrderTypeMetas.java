package com.dormevio.zhiyue.android.model.meta.order;

import java.util.List;

public class OrderTypeMetas {

	List<OrderTypeMeta> items;

	public int size() {
		return items.size();
	}

	public List<OrderTypeMeta> getItems() {
		return items;
	}
}

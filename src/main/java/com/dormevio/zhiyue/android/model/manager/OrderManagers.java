/*
 * Builds the four order managers over one shared ZhiyueApi and hands them out. clear empties the
 * defined, placed and product managers but leaves the types manager as it is.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

public class OrderManagers {

	OrderTypesManager orderTypesManager;
	OrderDefinedListManager orderDefinedListManager;
	OrderPlacedListManager orderPlacedListManager;
	OrderProductManager orderProductManager;
	
	public OrderManagers(ZhiyueApi api) {
		super();
		this.orderTypesManager = new OrderTypesManager(api);
		this.orderDefinedListManager = new OrderDefinedListManager(api);
		// The one-argument constructor makes the placed-order manager remote-only.
		this.orderPlacedListManager = new OrderPlacedListManager(api);
		this.orderProductManager  = new OrderProductManager(api);
	}

	public void clear() {
		this.orderDefinedListManager.clear();
		this.orderPlacedListManager.clear();
		this.orderProductManager.clear();
	}

	public OrderTypesManager getOrderTypesManager() {
		return orderTypesManager;
	}

	public OrderDefinedListManager getOrderDefinedListManager() {
		return orderDefinedListManager;
	}

	public OrderPlacedListManager getOrderPlacedListManager() {
		return orderPlacedListManager;
	}
	public OrderProductManager getOrderProductManager() {
		return orderProductManager;
	}
}

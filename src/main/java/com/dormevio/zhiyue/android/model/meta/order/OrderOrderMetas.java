package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderOrderMetas {

	String next;
	List<OrderOrderMeta> items;

	public OrderOrderMetas() {
	}

	/**
	 * A null list becomes an empty, mutable one.
	 */
	public OrderOrderMetas(List<OrderOrderMeta> orders) {
		this.items = orders != null ? orders : new ArrayList<OrderOrderMeta>(0);
	}

	public int size() {
		return items.size();
	}

	public List<OrderOrderMeta> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * next as a number, or -1 when it is missing or not a number.
	 */
	public long getLongNext() {
		long cursor = -1;
		try {
			cursor = Long.valueOf(next);
		} catch (NumberFormatException e) {
		}
		return cursor;
	}
}

/*
 * Loads and tracks placed orders through ZhiyueApi in one of two modes fixed at construction. In
 * remote-only mode, the default, loadNew and loadMore just fetch pages, confirmOrder and
 * placeOrder leave the map alone, and findOrder returns null. Otherwise a per-type cache under a
 * read-write lock is filled by loading and patched after each confirm or place call. In both of
 * those calls, the server request runs before the cache changes.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderPlacedListManager {

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final Map<String, OrderOrderMetas> data = new TreeMap<String, OrderOrderMetas>();
	final ZhiyueApi api;
	/**
	 * When true, loadNew, loadMore, confirmOrder, placeOrder and findOrder bypass data.
	 */
	final boolean remoteOnly;

	public OrderPlacedListManager(ZhiyueApi api) {
		super();
		this.api = api;
		this.remoteOnly = true;
	}

	public OrderPlacedListManager(ZhiyueApi api, boolean remoteOnly) {
		super();
		this.api = api;
		this.remoteOnly = remoteOnly;
	}

	public void clear() {
		rwLocker.writeLock().lock();
		this.data.clear();
		rwLocker.writeLock().unlock();
	}

	public OrderOrderMetas loadNew(String type, String size)
			throws HttpException, DataParserException {
		if (this.remoteOnly) {
			return api.getOrderOrders(type, "0", size);
		} else {
			OrderOrderMetas items = getItems(type);
			if (items == null || items.size() <= 0) {
				items = api.getOrderOrders(type, "0", size);
				try {
					rwLocker.writeLock().lock();
					if (items != null && items.size() > 0) {
						this.data.put(type, items);
					}
				} finally {
					rwLocker.writeLock().unlock();
				}
			}
			return items;
		}
	}

	public OrderOrderMetas getItems(String type) {
		try {
			rwLocker.readLock().lock();
			return data.get(type);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public OrderOrderMeta confirmOrder(String orderId)
			throws HttpException, DataParserException {
		OrderOrderMeta orderMeta = api.orderConfirm(orderId);
		if (!this.remoteOnly) {
			// A confirmed order is patched only into the cached list under key "0".
			updateItem("0", orderMeta);
		}
		return orderMeta;
	}

	public void updateItem(String type, OrderOrderMeta cur) {
		OrderOrderMetas oldMetas = getItems(type);
		if (oldMetas != null && oldMetas.getItems() != null) {
			rwLocker.writeLock().lock();
			for(OrderOrderMeta meta : oldMetas.getItems()){
				if(meta.getOrderId().equals(cur.getOrderId())){
					meta.updateItem(cur);
					break;
				}
			}
			rwLocker.writeLock().unlock();
		}
	}

	public OrderOrderMeta placeOrder(String itemId, String receiveInfo,
			String commit, String products, String productNums)
			throws HttpException, DataParserException {
		OrderOrderMeta orderMeta = api.orderPlace(itemId, receiveInfo, commit,
				products, productNums);
		if (!this.remoteOnly) {
			// A placed order goes to the front of the cached list under key "1".
			addItem("1", orderMeta);
		}
		return orderMeta;
	}

	/**
	 * Always stores the rebuilt list; with nothing cached, the new list holds only meta and has
	 * next set to "-1".
	 */
	public void addItem(String type, OrderOrderMeta meta) {
		OrderOrderMetas newMetas = new OrderOrderMetas(null);
		newMetas.getItems().add(meta);
		OrderOrderMetas oldMetas = getItems(type);
		if (oldMetas != null) {
			newMetas.getItems().addAll(oldMetas.getItems());
			newMetas.setNext(oldMetas.getNext());
		} else {
			newMetas.setNext("-1");
		}
		rwLocker.writeLock().lock();
		this.data.put(type, newMetas);
		rwLocker.writeLock().unlock();
	}

	public OrderOrderMeta findOrder(String type, String orderId) {
		if (this.remoteOnly) {
			return null;
		} else {
			try {
				rwLocker.readLock().lock();
				OrderOrderMetas metas = this.data.get(type);
				if (metas == null) {
					return null;
				}
				for (OrderOrderMeta cur : metas.getItems()) {
					if (cur.getOrderId().equals(orderId)) {
						return cur;
					}
				}
				return null;
			} finally {
				rwLocker.readLock().unlock();
			}
		}
	}

	/**
	 * Remote-only mode appends the fetched page to old in place and returns old, skipping the
	 * append when the page is empty. Cached mode returns the fetched page itself. It falls back to
	 * loadNew when neither a cache nor old exists, and returns null when old's next cursor is not
	 * above zero.
	 */
	public OrderOrderMetas loadMore(String type, OrderOrderMetas old,
			String size) throws HttpException, DataParserException {
		if (this.remoteOnly) {
			OrderOrderMetas temp = api.getOrderOrders(type, old.getNext(), size);
			if (temp != null && temp.size() != 0){
				old.getItems().addAll(temp.getItems());
				old.setNext(temp.getNext());
			}
			return old;
		} else {
			OrderOrderMetas items = getItems(type);
			if (items == null && old == null) {
				return loadNew(type, size);
			} else if (old.getLongNext() <= 0) {
				return null;
			} else {
				OrderOrderMetas temp = api.getOrderOrders(type, old.getNext(),
						size);
				try {
					rwLocker.writeLock().lock();
					OrderOrderMetas current = getItems(type);
					// An empty page is dropped here even if it carries a next cursor, so the
					// cached next is not advanced.
					if (temp != null && temp.size() > 0) {
						// A first page with no items was not cached, so the cache starts from old.
						if (current == null) {
							current = new OrderOrderMetas(new ArrayList<OrderOrderMeta>(old.getItems()));
							this.data.put(type, current);
						}
						current.getItems().addAll(temp.getItems());
						current.setNext(temp.getNext());
					}
					return temp;
				} finally {
					rwLocker.writeLock().unlock();
				}
			}
		}
	}

}

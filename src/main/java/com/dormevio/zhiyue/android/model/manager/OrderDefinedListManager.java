/*
 * Caches defined order item lists per type, fetched through ZhiyueApi, and patches the cache after
 * each create, update or delete call to the server succeeds. One read-write lock guards the map.
 * The OrderItemMetas objects inside the map are shared with callers, and updateItem and removeItem
 * edit their lists in place. loadNew fills a type's first page, and loadMore appends later pages
 * using the next cursor of the list passed in.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderDefinedListManager {

	/**
	 * While holding the write lock, methods still call getItems; ReentrantReadWriteLock lets the
	 * write-lock holder also take the read lock.
	 */
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final Map<String, OrderItemMetas> data = new TreeMap<String, OrderItemMetas>();
	final ZhiyueApi api;

	public OrderDefinedListManager(ZhiyueApi api) {
		super();
		this.api = api;
	}

	public void clear() {
		rwLocker.writeLock().lock();
		this.data.clear();
		rwLocker.writeLock().unlock();
	}
	
	public void clear(String type) {
		rwLocker.writeLock().lock(); 
	    data.remove(type);
	    rwLocker.writeLock().unlock();
	}

	/**
	 * Returns the cached list when it has at least one item. Otherwise it fetches the page at
	 * cursor "0" and caches it only when that page is non-empty, so an empty first page is fetched
	 * again on the next call.
	 */
	public OrderItemMetas loadNew(String type, String size)
			throws HttpException, DataParserException {
		OrderItemMetas items = getItems(type);
		if (items == null || items.size() <= 0) {
			items = api.getOrderItems(type, "0", size);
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

	public OrderItemMetas getItems(String type) {
		try {
			rwLocker.readLock().lock();
			return data.get(type);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public OrderItemMeta submitNewItem(String type, String fromName,
			String fromTel, String fromQQ, String fromEmail, String fromAddress, String fromRemark,
			String field, String title, String desc, String images,
			String orderTemplate, String imgClips)
			throws HttpException, DataParserException {
		OrderItemMeta meta = api.orderSimpleCreate(type, fromName, fromTel, fromQQ, fromEmail, fromAddress, fromRemark, field,
				title, desc, images, orderTemplate, imgClips);
		addItem(type, meta);
		return meta;
	}

	public OrderItemMeta submitNewSimpleItem(String type, String fromName, String fromTel,
			String fromQQ, String fromEmail, String fromAddress, String fromRemark,
			String field, String title, String desc, String images,
			String orderTemplate, String imgClips) throws HttpException,
			DataParserException {
		OrderItemMeta meta = api.orderSimpleCreate(type, fromName, fromTel, fromQQ, fromEmail, fromAddress, fromRemark, field,
				title, desc, images, orderTemplate, imgClips);
		addItem(type, meta);
		return meta;
	}

	/**
	 * Builds a fresh list with meta first, then the cached items and the cached next cursor, and
	 * swaps it into the map. When no list is cached for the type, the map is left unchanged.
	 */
	public void addItem(String type, OrderItemMeta meta) {
		OrderItemMetas newMetas = new OrderItemMetas(null);
		newMetas.getItems().add(meta);
		OrderItemMetas oldMetas = getItems(type);
		if (oldMetas != null) {
			newMetas.getItems().addAll(oldMetas.getItems());
			newMetas.setNext(oldMetas.getNext());
			rwLocker.writeLock().lock();
			this.data.put(type, newMetas);
			rwLocker.writeLock().unlock();
		} else {
			newMetas.setNext("-1");
		}
	}

	public OrderItemMeta submitUpdateItem(String type, String fromName,
			String fromTelephone, String fromQQ,  String fromEmail, String fromAddress, String fromRemark, String field,
			String title, String desc, String itemId, String images,
			String orderTemplate, String imgClips)
			throws HttpException, DataParserException {
		OrderItemMeta meta = api.orderUpdate(type, fromName, fromTelephone, fromQQ,fromEmail, fromAddress, fromRemark, field, title,
				desc, itemId, images, orderTemplate, imgClips);
		updateItem(type, meta);
		return meta;
	}

	public OrderItemMeta submitUpdateSimpleItem(String type, String fromName,
			String fromTel, String fromQQ,  String fromEmail, String fromAddress, String fromRemark, String field,
			String title, String desc, String itemId, String images,
			String orderTemplate, String imgClips) throws HttpException,
			DataParserException {
		OrderItemMeta meta = api.orderSimpleUpdate(type, fromName, fromTel,
				fromQQ, fromEmail, fromAddress, fromRemark, field, title, desc, itemId, images,
				orderTemplate, imgClips);
		updateItem(type, meta);
		return meta;
	}

	/**
	 * Copies meta onto the first cached item with the same item id through assign, so callers
	 * holding that item see the change. Does nothing when there is no cached list or no match.
	 */
	public void updateItem(String type, OrderItemMeta meta) {
		OrderItemMetas oldMetas = getItems(type);
		if (oldMetas != null && oldMetas.getItems() != null) {
			rwLocker.writeLock().lock();
			for(OrderItemMeta cur : oldMetas.getItems()){
				if(cur.getItemId().equals(meta.getItemId())){
					cur.assign(meta);
					break;
				}
			}
			rwLocker.writeLock().unlock();
		}
	}

	public ActionMessage removeItem(String type, String itemId)
			throws HttpException, DataParserException {
		// The server delete runs before the cache is touched, so if it throws, the cached item
		// stays.
		ActionMessage message = api.removeOrderItem(itemId);
		OrderItemMetas oldMetas = getItems(type);
		if (oldMetas != null && oldMetas.getItems() != null) {
			rwLocker.writeLock().lock();
			for(Iterator<OrderItemMeta> it = oldMetas.getItems().iterator();it.hasNext(); ){
				OrderItemMeta cur = it.next();
				if(cur.getItemId().equals(itemId)){
					it.remove();
					break;
				}
			}
			rwLocker.writeLock().unlock();
		}
		
		return message;
	}

	public OrderItemMeta findOrderItem(String type, String id) {
		try {
			rwLocker.readLock().lock();
			OrderItemMetas metas = this.data.get(type);
			if (metas == null) {
				return null;
			}
			for (OrderItemMeta cur : metas.getItems()) {
				if (cur.getItemId().equals(id)) {
					return cur;
				}
			}
			return null;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Returns how many items this page brought, not the total. With no cache and no old list, it
	 * falls back to loadNew. Otherwise it fetches only when old's next cursor, read as a number,
	 * is above zero, and returns 0 when it is not. For example, old next "20" and a page of 10
	 * items with next "30" appends the 10 items, sets next to "30" and returns 10.
	 */
	public int loadMore(String type, OrderItemMetas old, String size)
			throws HttpException, DataParserException {
		OrderItemMetas items = getItems(type);
		if (items == null && old == null) {
			OrderItemMetas temp = loadNew(type, size);
			return temp != null ? temp.size() :0;
		} else if (old.getLongNext() > 0) {
			OrderItemMetas temp = api.getOrderItems(type, old.getNext(), size);
			try {
				rwLocker.writeLock().lock();
				OrderItemMetas current = getItems(type);
				// A page with no items is still kept if it carries a next cursor, so paging can
				// continue from it.
				if (temp != null && (temp.size() > 0 || StringUtils.isNotBlank(temp.getNext()))) {
					// A first page with no items was not cached, so the cache starts from old.
					if (current == null) {
						current = new OrderItemMetas(new ArrayList<OrderItemMeta>(old.getItems()));
						this.data.put(type, current);
					}
					current.getItems().addAll(temp.getItems());
					current.setNext(temp.getNext());
				}
				return temp != null ? temp.size() :0;
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
		return 0;
	}

}

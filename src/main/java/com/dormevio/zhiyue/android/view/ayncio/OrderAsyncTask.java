/*
 * Wraps each order request (types, defaults, defined items, products, placed orders) in a Job that
 * runs the manager or API call off the UI thread. Every public method calls its callback's onBegin
 * synchronously on the calling thread before starting the job. It calls handle(..) later on the UI
 * thread, with the exception and a null result when work() threw. List methods hand back copies,
 * so the UI never holds a list that a later background load appends to. List callbacks also get a
 * more flag taken from whether the list's next cursor is positive.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderDefinedListManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.OrderPlacedListManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 订单相关请求的门面：每次调用在后台线程跑一个任务，onBegin() 在调用前、handle(..) 在完成后，都在 UI 线程
 */
public class OrderAsyncTask {

	/**
	 * Page size sent with every list request; placedDone also parses it to turn an item count into
	 * a page count.
	 */
	static final String PAGE_SIZE = "20";

	final ZhiyueModel zhiyueModel;

	public OrderAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public interface GetTypesCallback {
		void onBegin();
		void handle(Exception e, OrderTypeMetas result);
	}

	public interface GetDefaultsCallback {
		void onBegin();
		void handle(Exception e, OrderDefaultsMeta result);
	}

	public interface OrderItemCallback {
		void onBegin();
		void handle(Exception e, OrderItemMeta result);
	}

	public interface OrderItemListCallback {
		void onBegin();
		void handle(Exception e, OrderItemMetas result, boolean more);
	}

	public interface ActionCallback {
		void onBegin();
		void handle(Exception e, ActionMessage result);
	}

	public interface OrderOrderCallback {
		void onBegin();
		void handle(Exception e, OrderOrderMeta result);
	}

	public interface PlacedOrderListCallback {
		void onBegin();
		/**
		 * page is the number of pages the list now spans, computed in placedDone from the item
		 * count.
		 */
		void handle(Exception e, OrderOrderMetas result, int page, boolean more);
	}

	public interface OrderProductCallback {
		void onBegin();
		void handle(Exception e, OrderProductMeta result);
	}

	public interface OrderProductsCallback {
		void onBegin();
		/**
		 * postDataIndex is the array given to createProducts, passed back unchanged so the caller
		 * can map each created product to its own row.
		 */
		void handle(Exception e, int[] postDataIndex, List<OrderProductMeta> data);
	}

	/**
	 * 一次后台任务：work() 在后台线程，done(..) 在 UI 线程（AsyncTask 并行执行）
	 */
	abstract class Job<T> extends AsyncTask<Void, Void, T> {
		/**
		 * Set only when work() throws, then handed to done(..) together with the null result.
		 */
		Exception error;

		abstract T work() throws Exception;

		abstract void done(Exception e, T result);

		@Override
		protected T doInBackground(Void... params) {
			try {
				return work();
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			done(error, result);
		}

		void start() {
			// Each Job instance can be started only once, because AsyncTask refuses a second
			// execute; every public method therefore builds a new one.
			executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
	}

	OrderManagers managers() {
		return zhiyueModel.getOrderManagers();
	}

	ZhiyueApi api() {
		return zhiyueModel.getApi();
	}

	public void getTypes(final GetTypesCallback callback) {
		// onBegin runs before the job exists, on whatever thread called the method, normally the
		// UI thread.
		callback.onBegin();
		new Job<OrderTypeMetas>() {
			OrderTypeMetas work() throws Exception {
				return managers().getOrderTypesManager().getTypes();
			}

			void done(Exception e, OrderTypeMetas result) {
				callback.handle(e, result);
			}
		}.start();
	}

	public void getDefaults(final String orderTypeId, final GetDefaultsCallback callback) {
		callback.onBegin();
		new Job<OrderDefaultsMeta>() {
			OrderDefaultsMeta work() throws Exception {
				return managers().getOrderTypesManager().getDefaults(orderTypeId);
			}

			void done(Exception e, OrderDefaultsMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	public void getOrderInfo(final String itemId, final OrderItemCallback callback) {
		callback.onBegin();
		new Job<OrderItemMeta>() {
			OrderItemMeta work() throws Exception {
				return api().getOrderItem(itemId);
			}

			void done(Exception e, OrderItemMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	public void removeOrderInfo(final String type, final String itemId, final ActionCallback callback) {
		callback.onBegin();
		new Job<ActionMessage>() {
			ActionMessage work() throws Exception {
				return managers().getOrderDefinedListManager().removeItem(type, itemId);
			}

			void done(Exception e, ActionMessage result) {
				callback.handle(e, result);
			}
		}.start();
	}

	/**
	 * 首页：clearCache 为 true 时先清掉该类型的缓存（下拉刷新），result 是整个列表的副本
	 */
	public void loadNewOrderItems(final String type, final boolean clearCache, final OrderItemListCallback callback) {
		callback.onBegin();
		new Job<OrderItemMetas>() {
			OrderItemMetas work() throws Exception {
				OrderDefinedListManager manager = managers().getOrderDefinedListManager();
				// Clearing before loadNew makes the manager start this type from an empty cache,
				// which is what pull-to-refresh needs.
				if (clearCache) {
					manager.clear(type);
				}
				// copyOf turns a null manager result into a list whose next is "-1", so a
				// successful load still reports no further page.
				return copyOf(manager.loadNew(type, PAGE_SIZE));
			}

			void done(Exception e, OrderItemMetas result) {
				// more is true only when getLongNext() is positive; an error leaves result null
				// and gives false.
				callback.handle(e, result, result != null && result.getLongNext() > 0);
			}
		}.start();
	}

	/**
	 * 下一页：追加到该类型的缓存，result 是追加后整个列表的副本
	 */
	public void loadMoreOrderItems(final String type, final OrderItemMetas last, final OrderItemListCallback callback) {
		callback.onBegin();
		new Job<OrderItemMetas>() {
			OrderItemMetas work() throws Exception {
				OrderDefinedListManager manager = managers().getOrderDefinedListManager();
				// A null last falls back to the manager's cached list for this type.
				OrderItemMetas old = last != null ? last : manager.getItems(type);
				manager.loadMore(type, old, PAGE_SIZE);
				// The copy is taken after loadMore appended to the cache, so it holds the old and
				// new pages together.
				return copyOf(manager.getItems(type));
			}

			void done(Exception e, OrderItemMetas result) {
				callback.handle(e, result, result != null && result.getLongNext() > 0);
			}
		}.start();
	}

	public void defineSimpleOrder(final String typeId, final String ownerName, final String ownerPhone,
			final String fromQQ, final String fromEmail, final String ownerAddress, final String ownerMemo,
			final List<OrderFieldMeta> fields, final String title, final String memo, final ImageDraftImpl image,
			final String products, final String clipId, final OrderItemCallback callback) {
		callback.onBegin();
		new Job<OrderItemMeta>() {
			OrderItemMeta work() throws Exception {
				// A local draft image is uploaded inside work(), so the upload runs on the worker
				// thread and its failure reaches handle as the exception; null fields are sent as
				// an empty list.
				return managers().getOrderDefinedListManager().submitNewSimpleItem(typeId, ownerName, ownerPhone,
						fromQQ, fromEmail, ownerAddress, ownerMemo, JsonWriter.writeValue(fieldsOf(fields)), title,
						memo, imageIdOf(image), products, clipId);
			}

			void done(Exception e, OrderItemMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	public void updateSimpleOrder(String typeId, String ownerName, String ownerPhone, String fromQQ,
			String fromEmail, String ownerAddress, String ownerMemo, List<OrderFieldMeta> fields, String title,
			String memo, String orderItemId, ImageDraftImpl image, String products, String clipId,
			OrderItemCallback callback) {
		// Passes a null imageId so update takes the image from the draft.
		update(typeId, ownerName, ownerPhone, fromQQ, fromEmail, ownerAddress, ownerMemo, fields, title, memo,
				orderItemId, image, null, products, clipId, callback);
	}

	public void updateSimpleOrder(String typeId, String ownerName, String ownerPhone, String fromQQ,
			String fromEmail, String ownerAddress, String ownerMemo, List<OrderFieldMeta> fields, String title,
			String memo, String orderItemId, String imageId, String products, String clipId,
			OrderItemCallback callback) {
		// Passes a null draft so the existing imageId is sent as given.
		update(typeId, ownerName, ownerPhone, fromQQ, fromEmail, ownerAddress, ownerMemo, fields, title, memo,
				orderItemId, null, imageId, products, clipId, callback);
	}

	void update(final String typeId, final String ownerName, final String ownerPhone, final String fromQQ,
			final String fromEmail, final String ownerAddress, final String ownerMemo,
			final List<OrderFieldMeta> fields, final String title, final String memo, final String orderItemId,
			final ImageDraftImpl image, final String imageId, final String products, final String clipId,
			final OrderItemCallback callback) {
		callback.onBegin();
		new Job<OrderItemMeta>() {
			OrderItemMeta work() throws Exception {
				// A draft, when present, wins over imageId.
				String images = image != null ? imageIdOf(image) : imageId;
				return managers().getOrderDefinedListManager().submitUpdateSimpleItem(typeId, ownerName,
						ownerPhone, fromQQ, fromEmail, ownerAddress, ownerMemo, JsonWriter.writeValue(fieldsOf(fields)),
						title, memo, orderItemId, images, products, clipId);
			}

			void done(Exception e, OrderItemMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	/**
	 * 产品 id 用逗号连接，例如 "3,4"；没有产品时为 ""
	 */
	public static String productsToString(List<OrderProductMeta> products) {
		StringBuilder sb = new StringBuilder();
		if (products != null) {
			for (OrderProductMeta product : products) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(product.getId());
			}
		}
		return sb.toString();
	}

	public void createProduct(final ImageDraftImpl image, final String name, final String desc, final double price,
			final OrderProductCallback callback) {
		callback.onBegin();
		new Job<OrderProductMeta>() {
			OrderProductMeta work() throws Exception {
				// String.valueOf gives Java's double text, e.g. 12.5 becomes "12.5" and 12 becomes
				// "12.0".
				return managers().getOrderProductManager().createProduct(imageIdOf(image), name, desc,
						String.valueOf(price));
			}

			void done(Exception e, OrderProductMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	public void createProduct(final String imageId, final String name, final String desc, final double price,
			final OrderProductCallback callback) {
		callback.onBegin();
		new Job<OrderProductMeta>() {
			OrderProductMeta work() throws Exception {
				return managers().getOrderProductManager().createProduct(imageId, name, desc, String.valueOf(price));
			}

			void done(Exception e, OrderProductMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	/**
	 * 依次创建产品；出错时 data 是出错前已创建的产品（不会为 null），data.get(i) 对应 postIndexs[i]
	 */
	public void createProducts(final List<OrderProductPostMeta> metas, final int[] postIndexs,
			final OrderProductsCallback callback) {
		callback.onBegin();
		// Declared outside work() so the products created before a failure survive the exception
		// and can still be reported.
		final List<OrderProductMeta> created = new ArrayList<OrderProductMeta>();
		new Job<List<OrderProductMeta>>() {
			List<OrderProductMeta> work() throws Exception {
				for (OrderProductPostMeta meta : metas) {
					// Each entry uses its draft when present, uploading it if local, and otherwise
					// its existing image id.
					String imageId = meta.getImageDraft() != null ? imageIdOf(meta.getImageDraft()) : meta.getImageId();
					created.add(managers().getOrderProductManager().createProduct(imageId, meta.getName(),
							meta.getDesc(), meta.getPrice()));
				}
				return created;
			}

			void done(Exception e, List<OrderProductMeta> result) {
				// Reports created rather than result, because result is null whenever one creation
				// threw.
				callback.handle(e, postIndexs, created);
			}
		}.start();
	}

	/**
	 * 预约单：receiveInfo 为买家输入的 JSON，commit 为条目的 rev，没有产品
	 */
	public void placeOrder(String itemId, String rev, Map<String, String> kv, OrderOrderCallback callback) {
		// Empty product and count strings mark an order without products.
		place(itemId, rev, kv, "", "", callback);
	}

	/**
	 * 产品单：产品 id 和数量按同一顺序用逗号连接
	 */
	public void placeOrder(String itemId, String rev, Map<String, String> userInfo,
			TreeMap<String, String> productIdToCount, OrderOrderCallback callback) {
		StringBuilder ids = new StringBuilder();
		StringBuilder nums = new StringBuilder();
		// TreeMap walks keys in sorted string order and each value is written in the same pass, so
		// ids and counts stay aligned. For example, {"3":"2","7":"1"} gives "3,7" and "2,1"; note
		// that "10" would sort before "3".
		for (Map.Entry<String, String> entry : productIdToCount.entrySet()) {
			if (ids.length() > 0) {
				ids.append(',');
				nums.append(',');
			}
			ids.append(entry.getKey());
			nums.append(entry.getValue());
		}
		place(itemId, rev, userInfo, ids.toString(), nums.toString(), callback);
	}

	void place(final String itemId, final String rev, final Map<String, String> userInfo, final String products,
			final String productNums, final OrderOrderCallback callback) {
		callback.onBegin();
		new Job<OrderOrderMeta>() {
			OrderOrderMeta work() throws Exception {
				// A null userInfo is written as an empty JSON object rather than failing.
				Map<String, String> info = userInfo != null ? userInfo : new TreeMap<String, String>();
				return managers().getOrderPlacedListManager().placeOrder(itemId, JsonWriter.writeValue(info), rev,
						products, productNums);
			}

			void done(Exception e, OrderOrderMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	public void loadNewPlacedOrders(final String type, final PlacedOrderListCallback callback) {
		callback.onBegin();
		new Job<OrderOrderMetas>() {
			OrderOrderMetas work() throws Exception {
				return managers().getOrderPlacedListManager().loadNew(type, PAGE_SIZE);
			}

			void done(Exception e, OrderOrderMetas result) {
				placedDone(callback, e, result);
			}
		}.start();
	}

	/**
	 * 在 last 的副本上追加下一页（列表仍在界面上显示，不在后台改它），没有下一页时原样返回
	 */
	public void loadMorePlacedOrders(final String type, final OrderOrderMetas last,
			final PlacedOrderListCallback callback) {
		callback.onBegin();
		new Job<OrderOrderMetas>() {
			OrderOrderMetas work() throws Exception {
				OrderPlacedListManager manager = managers().getOrderPlacedListManager();
				if (last == null) {
					return manager.loadNew(type, PAGE_SIZE);
				}
				// Copying items and cursor leaves last untouched while this runs in the
				// background.
				OrderOrderMetas copy = new OrderOrderMetas(new ArrayList<OrderOrderMeta>(last.getItems()));
				copy.setNext(last.getNext());
				// With no next page, the copy is returned without a request, and placedDone then
				// reports more as false.
				if (copy.getLongNext() <= 0) {
					return copy;
				}
				return manager.loadMore(type, copy, PAGE_SIZE);
			}

			void done(Exception e, OrderOrderMetas result) {
				placedDone(callback, e, result);
			}
		}.start();
	}

	void placedDone(PlacedOrderListCallback callback, Exception e, OrderOrderMetas result) {
		int pages = 0;
		boolean more = false;
		if (result != null) {
			int size = Integer.parseInt(PAGE_SIZE);
			// Ceiling division: 41 items with page size 20 give (41 + 19) / 20 = 3 pages; 0 items
			// give 0.
			pages = (result.size() + size - 1) / size;
			more = result.getLongNext() > 0;
		}
		callback.handle(e, result, pages, more);
	}

	/**
	 * 先查缓存，没有就从第一页起逐页找
	 */
	public void getPlacedOrder(final String type, final String orderId, final OrderOrderCallback callback) {
		callback.onBegin();
		new Job<OrderOrderMeta>() {
			OrderOrderMeta work() throws Exception {
				OrderPlacedListManager manager = managers().getOrderPlacedListManager();
				// The cache is checked first, so an order already loaded in the list costs no
				// request.
				OrderOrderMeta found = manager.findOrder(type, orderId);
				if (found != null) {
					return found;
				}
				// The first page goes through the manager; later pages call the API directly with
				// the previous page's next cursor until the order is found or no next page
				// remains, which ends in an exception.
				OrderOrderMetas page = manager.loadNew(type, PAGE_SIZE);
				while (true) {
					for (OrderOrderMeta meta : page.getItems()) {
						if (meta.getOrderId().equals(orderId)) {
							return meta;
						}
					}
					if (page.getLongNext() <= 0) {
						throw new Exception("订单不存在");
					}
					page = api().getOrderOrders(type, page.getNext(), PAGE_SIZE);
				}
			}

			void done(Exception e, OrderOrderMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	public void confirmOrder(final String orderId, final OrderOrderCallback callback) {
		callback.onBegin();
		new Job<OrderOrderMeta>() {
			OrderOrderMeta work() throws Exception {
				return managers().getOrderPlacedListManager().confirmOrder(orderId);
			}

			void done(Exception e, OrderOrderMeta result) {
				callback.handle(e, result);
			}
		}.start();
	}

	/**
	 * 本地草稿图先上传再用返回的 id；非本地草稿的 path 就是图片 id；没有图片为 ""
	 */
	String imageIdOf(ImageDraftImpl image) throws Exception {
		if (image == null) {
			return "";
		}
		if (image.isLocal()) {
			// Uploading makes a network call, which is why imageIdOf is only called from inside
			// work().
			return api().uploadImage(image.getPath());
		}
		return image.getPath();
	}

	/**
	 * Never returns null, so the JSON written for fields is always a list.
	 */
	static List<OrderFieldMeta> fieldsOf(List<OrderFieldMeta> fields) {
		return fields != null ? fields : new ArrayList<OrderFieldMeta>(0);
	}

	/**
	 * Copies the item list and next cursor into a new object, so the manager's list can grow later
	 * without changing what the UI holds; the items themselves are shared, not copied.
	 */
	static OrderItemMetas copyOf(OrderItemMetas metas) {
		if (metas == null) {
			OrderItemMetas empty = new OrderItemMetas(null);
			// A next of "-1" marks this result as the last page.
			empty.setNext("-1");
			return empty;
		}
		OrderItemMetas copy = new OrderItemMetas(new ArrayList<OrderItemMeta>(metas.getItems()));
		copy.setNext(metas.getNext());
		return copy;
	}
}

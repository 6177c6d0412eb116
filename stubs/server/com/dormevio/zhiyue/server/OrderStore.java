package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the product's server (stubs/server, not the product's code): order
 * items and placed orders, in memory only. A removed item keeps status -1 and can still be read,
 * but is left out of its owner's list and can no longer be changed or ordered.
 */
class OrderStore {

	private static class Item {
		String itemId;
		String ownerId;
		String type;
		String title;
		String memo;
		String imageId;
		String ownerName;
		String tel;
		String address;
		String ownerMemo;
		String clipId;
		long createTime;
		long updateTime;
		int status;
		int rev;
		List<Map<String, Object>> fields;
		List<String> productIds;
	}

	private static class Order {
		String orderId;
		String buyerId;
		Item item;
		Map<String, Object> itemAsPlaced;
		Map<String, String> data;
		List<Map<String, Object>> products;
		List<Integer> productNums;
		long createTime;
		int status;
	}

	private final ServerData data;
	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final List<Order> orders = new ArrayList<Order>();

	OrderStore(ServerData data) {
		this.data = data;
	}

	Map<String, Object> getItems(String userId, String type, String next, String size) throws ServerError {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Item item : items.values()) {
			if (item.ownerId.equals(userId) && item.type.equals(type) && item.status != -1) {
				list.add(itemJson(item, userId));
			}
		}
		Collections.reverse(list);
		Map<String, Object> page = page(list, next, size);
		page.put("total", String.valueOf(list.size()));
		return page;
	}

	Map<String, Object> getItem(String userId, String itemId) throws ServerError {
		return itemJson(findItem(itemId), userId);
	}

	Map<String, Object> create(String userId, Form p) throws ServerError {
		data.requireUser(userId);
		Item item = new Item();
		item.itemId = data.newId();
		item.ownerId = userId;
		item.createTime = System.currentTimeMillis();
		item.rev = 1;
		fill(item, p);
		items.put(item.itemId, item);
		return itemJson(item, userId);
	}

	Map<String, Object> update(String userId, Form p) throws ServerError {
		Item item = ownItem(userId, p.get("itemId"));
		fill(item, p);
		item.rev++;
		item.updateTime = System.currentTimeMillis();
		return itemJson(item, userId);
	}

	Map<String, Object> remove(String userId, String itemId) throws ServerError {
		ownItem(userId, itemId).status = -1;
		return ServerConfig.map("code", 0, "message", "已删除");
	}

	Map<String, Object> getOrders(String userId, String type, String next, String size) throws ServerError {
		if (!"0".equals(type) && !"1".equals(type)) {
			throw new ServerError(400, "订单列表类型不正确");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Order order : orders) {
			String who = "1".equals(type) ? order.buyerId : order.item.ownerId;
			if (who.equals(userId)) {
				list.add(orderJson(order));
			}
		}
		Collections.reverse(list);
		return page(list, next, size);
	}

	Map<String, Object> place(String userId, Form p) throws ServerError {
		data.requireUser(userId);
		Item item = findItem(p.get("itemId"));
		if (item.status == -1) {
			throw new ServerError(404, "该订单已删除");
		}
		if (!String.valueOf(item.rev).equals(p.get("commit"))) {
			throw new ServerError(409, "商品信息已修改，请刷新后重试");
		}
		Order order = new Order();
		order.data = parseReceiveInfo(p.get("receiveInfo"));
		order.products = new ArrayList<Map<String, Object>>();
		order.productNums = new ArrayList<Integer>();
		List<String> productIds = split(p.get("products"));
		List<String> nums = split(p.get("productNums"));
		if (productIds.size() != nums.size()) {
			throw new ServerError(400, "商品和数量不一致");
		}
		for (int i = 0; i < productIds.size(); i++) {
			if (!item.productIds.contains(productIds.get(i))) {
				throw new ServerError(400, "商品不在该订单中");
			}
			int num;
			try {
				num = Integer.parseInt(nums.get(i));
			} catch (NumberFormatException e) {
				num = 0;
			}
			if (num < 1) {
				throw new ServerError(400, "商品数量不正确");
			}
			order.products.add(ServerData.copy(data.requireProduct(productIds.get(i))));
			order.productNums.add(num);
		}
		order.orderId = data.newId();
		order.buyerId = userId;
		order.item = item;
		order.itemAsPlaced = itemJson(item, null);
		order.createTime = System.currentTimeMillis();
		orders.add(order);
		return orderJson(order);
	}

	Map<String, Object> confirm(String userId, String orderId) throws ServerError {
		for (Order order : orders) {
			if (order.orderId.equals(orderId)) {
				if (!order.item.ownerId.equals(userId)) {
					throw new ServerError(403, "只能确认自己收到的订单");
				}
				order.status = 1;
				return orderJson(order);
			}
		}
		throw new ServerError(404, "订单不存在");
	}

	private Item findItem(String itemId) throws ServerError {
		Item item = itemId == null ? null : items.get(itemId);
		if (item == null) {
			throw new ServerError(404, "订单不存在");
		}
		return item;
	}

	private Item ownItem(String userId, String itemId) throws ServerError {
		Item item = findItem(itemId);
		if (item.status == -1) {
			throw new ServerError(404, "该订单已删除");
		}
		if (!item.ownerId.equals(userId)) {
			throw new ServerError(403, "不是你发布的订单");
		}
		return item;
	}

	/**
	 * Checks the create/update parameters, then sets them on the item (and the item id on its
	 * products).
	 */
	private void fill(Item item, Form p) throws ServerError {
		String type = p.get("type");
		if (!ServerConfig.isOrderType(type)) {
			throw new ServerError(400, "订单类型不正确");
		}
		if (p.get("title").trim().length() == 0) {
			throw new ServerError(400, "请输入标题");
		}
		List<Map<String, Object>> fields = parseFields(p.get("field"));
		List<String> productIds = split(p.get("orderTemplate"));
		for (String productId : productIds) {
			data.requireProduct(productId);
		}
		String clipId = p.get("imgClips");
		if (clipId.length() > 0 && ServerConfig.clipName(clipId) == null) {
			throw new ServerError(404, "栏目不存在");
		}
		item.type = type;
		item.title = p.get("title");
		item.memo = p.get("desc");
		item.imageId = p.get("images");
		item.ownerName = p.get("fromName");
		item.tel = p.get("fromTel");
		item.address = p.get("fromAddress");
		item.ownerMemo = p.get("fromRemark");
		item.clipId = clipId;
		item.fields = fields;
		item.productIds = productIds;
		for (String productId : productIds) {
			data.requireProduct(productId).put("itemId", item.itemId);
		}
	}

	private List<Map<String, Object>> parseFields(String json) throws ServerError {
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		if (json.trim().length() == 0) {
			return fields;
		}
		try {
			List<Map<String, Object>> given = mapper.readValue(json, new TypeReference<List<Map<String, Object>>>() {
			});
			for (Map<String, Object> field : given) {
				fields.add(ServerConfig.map("name", field.get("name"), "title", field.get("title")));
			}
		} catch (Exception e) {
			throw new ServerError(400, "填写项格式不正确");
		}
		return fields;
	}

	private Map<String, String> parseReceiveInfo(String json) throws ServerError {
		Map<String, String> info = new LinkedHashMap<String, String>();
		if (json.trim().length() == 0) {
			return info;
		}
		try {
			Map<String, Object> given = mapper.readValue(json, new TypeReference<Map<String, Object>>() {
			});
			for (Map.Entry<String, Object> entry : given.entrySet()) {
				info.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		} catch (Exception e) {
			throw new ServerError(400, "买家信息格式不正确");
		}
		return info;
	}

	private static List<String> split(String joined) {
		List<String> parts = new ArrayList<String>();
		for (String part : joined.split(",")) {
			if (part.trim().length() > 0) {
				parts.add(part.trim());
			}
		}
		return parts;
	}

	/**
	 * One page of list from the offset next; the answer's next is the following offset, or "-1"
	 * when nothing follows.
	 */
	private static Map<String, Object> page(List<Map<String, Object>> list, String next, String size)
			throws ServerError {
		int from;
		int count;
		try {
			from = Integer.parseInt(next);
			count = Integer.parseInt(size);
		} catch (NumberFormatException e) {
			throw new ServerError(400, "分页参数不正确");
		}
		if (from < 0 || count < 1) {
			throw new ServerError(400, "分页参数不正确");
		}
		int to = Math.min(from + count, list.size());
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (from < to) {
			items.addAll(list.subList(from, to));
		}
		return ServerConfig.map("items", items, "next", to < list.size() ? String.valueOf(to) : "-1");
	}

	/**
	 * The item as the app reads it; data is the viewer's input of their latest order on it.
	 */
	private Map<String, Object> itemJson(Item item, String viewerId) {
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		for (String productId : item.productIds) {
			try {
				products.add(ServerData.copy(data.requireProduct(productId)));
			} catch (ServerError e) {
				// products are never removed
			}
		}
		Map<String, Object> owner = ServerConfig.map("user", data.findUser(item.ownerId), "name", item.ownerName,
				"tel", item.tel, "address", item.address, "memo", item.ownerMemo);
		Map<String, Object> json = ServerConfig.map("itemId", item.itemId, "type", item.type, "title", item.title,
				"memo", item.memo, "imageId", item.imageId, "createTime", item.createTime, "updateTime",
				item.updateTime, "status", item.status, "rev", String.valueOf(item.rev), "fields", item.fields,
				"products", products, "owner", owner);
		if (item.clipId.length() > 0) {
			json.put("clip", ServerConfig.map("id", item.clipId, "name", ServerConfig.clipName(item.clipId)));
		}
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order order = orders.get(i);
			if (order.item == item && order.buyerId.equals(viewerId)) {
				try {
					json.put("data", mapper.writeValueAsString(order.data));
				} catch (Exception e) {
					// a map of strings is always written
				}
				break;
			}
		}
		return json;
	}

	private Map<String, Object> orderJson(Order order) {
		return ServerConfig.map("orderId", order.orderId, "itemId", order.item.itemId, "type",
				order.itemAsPlaced.get("type"), "title", order.itemAsPlaced.get("title"), "data", order.data,
				"createTime", order.createTime,
				"status", order.status, "item", order.itemAsPlaced, "products", order.products, "productNums",
				order.productNums, "buyer", data.findUser(order.buyerId));
	}
}

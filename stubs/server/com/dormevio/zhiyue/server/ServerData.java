package com.dormevio.zhiyue.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the product's server (stubs/server, not the product's code): users,
 * images and products, in memory only. Callers hold the lock of the server's ServerData.
 */
class ServerData {

	private final Map<String, Map<String, Object>> users = new HashMap<String, Map<String, Object>>();
	private final Map<String, String> userIdsByName = new HashMap<String, String>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Map<String, Object>> products = new HashMap<String, Map<String, Object>>();
	private long lastId = 0;

	ServerData() throws IOException {
		images.putAll(ServerConfig.images());
	}

	String newId() {
		lastId++;
		return String.valueOf(lastId);
	}

	/**
	 * The user with this id, or null when there is none.
	 */
	Map<String, Object> findUser(String userId) {
		return userId == null ? null : users.get(userId);
	}

	Map<String, Object> requireUser(String userId) throws ServerError {
		Map<String, Object> user = findUser(userId);
		if (user == null) {
			throw new ServerError(401, "请先登录");
		}
		return user;
	}

	/**
	 * The known user, or a new anonymous one.
	 */
	Map<String, Object> currentUser(String userId) {
		Map<String, Object> user = findUser(userId);
		if (user == null) {
			user = ServerConfig.map("id", newId(), "name", "游客", "anonymous", true);
			users.put((String) user.get("id"), user);
		}
		return user;
	}

	/**
	 * Any non-blank name signs in; the same name always gives the same user.
	 */
	Map<String, Object> login(String name) throws ServerError {
		name = name.trim();
		if (name.length() == 0) {
			throw new ServerError(400, "请输入用户名");
		}
		String userId = userIdsByName.get(name);
		if (userId == null) {
			userId = newId();
			users.put(userId, ServerConfig.map("id", userId, "name", name, "anonymous", false));
			userIdsByName.put(name, userId);
		}
		return users.get(userId);
	}

	Map<String, Object> uploadImage(byte[] bytes) throws ServerError {
		if (bytes.length == 0) {
			throw new ServerError(400, "没有图片数据");
		}
		String imageId = "img" + newId();
		images.put(imageId, bytes);
		return ServerConfig.map("imageId", imageId);
	}

	byte[] getImage(String imageId) throws ServerError {
		byte[] bytes = imageId == null ? null : images.get(imageId);
		if (bytes == null) {
			throw new ServerError(404, "图片不存在");
		}
		return bytes;
	}

	Map<String, Object> createProduct(String userId, String imageId, String name, String desc, String price)
			throws ServerError {
		requireUser(userId);
		if (name.trim().length() == 0) {
			throw new ServerError(400, "请输入产品名称");
		}
		try {
			Double.parseDouble(price.trim());
		} catch (NumberFormatException e) {
			throw new ServerError(400, "价格不正确");
		}
		Map<String, Object> product = ServerConfig.map("id", newId(), "itemId", "", "name", name, "desc", desc,
				"price", price.trim(), "imageId", imageId);
		products.put((String) product.get("id"), product);
		return product;
	}

	Map<String, Object> requireProduct(String productId) throws ServerError {
		Map<String, Object> product = products.get(productId);
		if (product == null) {
			throw new ServerError(404, "产品不存在");
		}
		return product;
	}

	static Map<String, Object> copy(Map<String, Object> map) {
		return new LinkedHashMap<String, Object>(map);
	}
}

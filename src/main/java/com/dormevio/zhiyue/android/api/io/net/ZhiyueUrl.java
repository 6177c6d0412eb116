package com.dormevio.zhiyue.android.api.io.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 所有服务器地址都在这里拼出：基地址来自设置（server_url），路径见 PROTOCOL.md
 */
public class ZhiyueUrl {

	public static final String USER_CURRENT = "user/current";
	public static final String USER_LOGIN = "user/login";
	public static final String APP_CLIPS = "app/clips";
	public static final String APP_RESOURCE = "app/resource";
	public static final String ORDER_TYPES = "order/types";
	public static final String ORDER_DEFAULTS = "order/defaults";
	public static final String ORDER_ITEMS = "order/items";
	public static final String ORDER_ITEM = "order/item";
	public static final String ORDER_CREATE = "order/create";
	public static final String ORDER_UPDATE = "order/update";
	public static final String ORDER_REMOVE = "order/remove";
	public static final String PRODUCT_CREATE = "product/create";
	public static final String ORDER_ORDERS = "order/orders";
	public static final String ORDER_PLACE = "order/place";
	public static final String ORDER_CONFIRM = "order/confirm";

	static String baseUrl = "";

	public static void setBaseUrl(String url) {
		baseUrl = url.endsWith("/") ? url : url + "/";
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static String genUrl(String path) {
		return baseUrl + path;
	}

	public static String genImageUploadUrl(String userId) {
		return baseUrl + "image/upload?userId=" + encode(userId);
	}

	public static String genImageUrl(String imageId, int width, int height) {
		return baseUrl + "image?id=" + encode(imageId) + "&w=" + width + "&h=" + height;
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}

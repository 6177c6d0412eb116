package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpException;

/**
 * 取订单类型和各类型的默认字段并缓存；它们与用户无关，所以 OrderManagers.clear 不清它
 */
public class OrderTypesManager {

	final ZhiyueApi api;
	OrderTypeMetas types;
	final Map<String, OrderDefaultsMeta> defaults = new TreeMap<String, OrderDefaultsMeta>();

	public OrderTypesManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized OrderTypeMetas getTypes() throws HttpException, DataParserException {
		if (types == null) {
			types = api.getOrderTypes();
		}
		return types;
	}

	public synchronized OrderDefaultsMeta getDefaults(String type) throws HttpException, DataParserException {
		OrderDefaultsMeta meta = defaults.get(type);
		if (meta == null) {
			meta = api.getOrderDefaults(type);
			defaults.put(type, meta);
		}
		return meta;
	}
}

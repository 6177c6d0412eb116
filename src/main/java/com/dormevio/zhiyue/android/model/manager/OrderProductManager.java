package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;

import java.util.List;

import org.apache.http.HttpException;

/**
 * 持有正在编辑的订单的产品列表（编辑页交给预览页），并通过 api 创建产品
 */
public class OrderProductManager {

	final ZhiyueApi api;
	List<OrderProductMeta> items;

	public OrderProductManager(ZhiyueApi api) {
		this.api = api;
	}

	public void setItems(List<OrderProductMeta> items) {
		this.items = items;
	}

	public List<OrderProductMeta> getItems() {
		return items;
	}

	public void clear() {
		this.items = null;
	}

	public OrderProductMeta createProduct(String imageId, String name, String desc, String price)
			throws HttpException, DataParserException {
		return api.createProduct(imageId, name, desc, price);
	}
}

package com.dormevio.zhiyue.android.model.meta.order;

import java.util.List;

/**
 * 订单类型缺省的买家填写项
 */
public class OrderDefaultsMeta {

	List<OrderFieldMeta> fields;

	public List<OrderFieldMeta> getFields() {
		return fields;
	}
}

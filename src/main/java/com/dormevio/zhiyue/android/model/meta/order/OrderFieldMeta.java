package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 买家填写项：name 是输入和数据表的键，title 是显示的标题
 */
public class OrderFieldMeta {

	String name;
	String title;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}
}

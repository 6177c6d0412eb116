package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.model.meta.user.User;

/**
 * 发布者的联系方式和账号
 */
public class OrderOwnerMeta {

	User user;
	String name;
	String tel;
	String address;
	String memo;

	public User getUser() {
		return user;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getMemo() {
		return memo;
	}
}

package com.dormevio.zhiyue.android.model.meta.user;

/**
 * 用户账号（登录用户或匿名用户）；getId 和 getUserId 返回同一个 id
 */
public class User {

	String id;
	String name;
	boolean anonymous;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isAnonymous() {
		return anonymous;
	}
}

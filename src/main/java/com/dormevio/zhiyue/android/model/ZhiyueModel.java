package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;

import org.apache.http.HttpException;

/**
 * 内存中的数据模型：当前用户、应用栏目、应用资源、计数和订单管理器
 */
public class ZhiyueModel {

	final ZhiyueApi api;
	final OrderManagers orderManagers;
	final AppCountsManager appCountsManager;
	volatile User user;
	volatile ClipMetaList appClips;
	volatile AppResource appResource;

	public ZhiyueModel(ZhiyueApi api) {
		this.api = api;
		this.orderManagers = new OrderManagers(api);
		this.appCountsManager = new AppCountsManager();
	}

	/**
	 * 启动时调用（不在 UI 线程）：取当前用户（没有则为匿名用户）、应用栏目和应用资源
	 */
	public void startup() throws HttpException, DataParserException {
		user = api.getCurrentUser();
		appClips = api.getAppClips();
		appResource = api.getAppResource();
	}

	public AppResource loadAppResource() throws HttpException, DataParserException {
		appResource = api.getAppResource();
		return appResource;
	}

	/**
	 * 登录后换成新用户；订单缓存属于旧用户，所以清掉
	 */
	public User login(String name) throws HttpException, DataParserException {
		User newUser = api.login(name);
		user = newUser;
		orderManagers.clear();
		return newUser;
	}

	public ZhiyueApi getApi() {
		return api;
	}

	public OrderManagers getOrderManagers() {
		return orderManagers;
	}

	public User getUser() {
		return user;
	}

	public ClipMetaList getAppClips() {
		return appClips;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public AppResource getAppResource() {
		return appResource;
	}
}

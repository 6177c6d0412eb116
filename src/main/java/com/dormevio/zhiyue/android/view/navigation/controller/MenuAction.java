/*
 * Turns a click on a menu clip into navigation. Normal clips open the main feed screen for that
 * clip. Order clips open the placed-orders list, but only once a signed-in user exists. When a
 * login is needed, the login screen is started for result with reqLoginForOrder. The hosting
 * activity must forward its result to onActivityResult, which reloads the menu and then opens the
 * orders list.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

/**
 * 执行菜单栏目的动作：普通栏目打开主界面；订单栏目打开我发出的订单，匿名用户先登录。
 * 其他类型的栏目没有界面，点了什么也不做。
 */
public class MenuAction implements IMenuAction {

	/**
	 * 我发出的订单
	 */
	static final String ORDER_TYPE_PLACED = "1";

	private final Activity activity;
	private final Reloader reloader;
	/**
	 * Request code that ties the login started by openOrders to the result handled in
	 * onActivityResult.
	 */
	private final int reqLoginForOrder;

	public MenuAction(Activity activity, Reloader reloader, int reqLoginForChatting, int reqLoginForTougao,
			int reqLoginForPublish, int reqForVipCenter, int reqLoginForGotoClip, int reqVipLoginForGotoClip,
			int reqLoginForOrder) {
		this.activity = activity;
		this.reloader = reloader;
		this.reqLoginForOrder = reqLoginForOrder;
	}

	@Override
	public void onClipClick(ClipMeta clipMeta) {
		// A clip whose type is null, or anything other than normal or order, falls through both
		// branches and nothing happens.
		ClipMeta.ColumnType type = clipMeta.getColumnType();
		if (type == ClipMeta.ColumnType.normal) {
			openClip(clipMeta);
		} else if (type == ClipMeta.ColumnType.order) {
			openOrders();
		}
	}

	/**
	 * 登录成功回来后接着打开订单
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and any other result, such as a cancelled login, are ignored, so the
		// orders list opens here only after a successful login.
		if (requestCode == reqLoginForOrder && resultCode == VipLoginActivity.RESULT_LOGIN_SUCCESS) {
			// Reloads the menu first so it shows the newly signed-in user before the orders list
			// covers it.
			reloader.reload();
			OrderPlacedListActivity.start(activity, ORDER_TYPE_PLACED);
		}
	}

	private void openClip(ClipMeta clipMeta) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		// The clip's template picks the show type, with the application's default as the fallback.
		CardLink.ShowType showType = CardLink.ShowType.getType(clipMeta.getTemplate(), application.getDefaultShowType());
		// Opens the clip as a clip feed titled with the clip's name and carrying its tags, with
		// the two flags passed as true and false.
		MainMeta meta = new MainMeta(clipMeta.getId(), clipMeta.getName(), IReLoadableMainActivity.DataType.CLIP_FEED,
				showType, true, false, clipMeta.getTags());
		MainActivityFactory.startMainFrameNotOnlyPush(activity, meta);
	}

	private void openOrders() {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		User user = application.getZhiyueModel().getUser();
		// Both a missing user and an anonymous one need a login before orders are shown.
		if (user == null || user.isAnonymous()) {
			VipLoginActivity.startForResult(activity, reqLoginForOrder);
		} else {
			OrderPlacedListActivity.start(activity, ORDER_TYPE_PLACED);
		}
	}
}

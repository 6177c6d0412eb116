/*
 * Shared base for the section-menu screens. onAbstractCreate sets up the application, image
 * fetcher, menu action and main meta, then lets the subclass build its views in
 * initViewController, where it registers user-info footers and data-set changers. Every onResume
 * pushes the current user to those footers. When the model's clip list is a different object from
 * the one last shown, it hands the new list to every changer. Activity results are forwarded to
 * the menu action, which was given the request codes below.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目菜单（CUBE 导航）界面的基类：持有应用、菜单动作、图片加载器和主界面 meta；
 * 回到前台时刷新用户信息，栏目列表换了就通知各个 IDataSetChanger。
 */
public abstract class AbstractMenuActivity extends ZhiyueActivity {

	/**
	 * Request codes given to MenuAction; every activity result is forwarded to menuAction, so
	 * codes started elsewhere in a subclass reach it too.
	 */
	static final int REQUEST_LOGIN_FOR_CHATTING = 1;
	static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
	static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
	static final int REQUEST_FOR_VIPCENTER_FLAG = 5;
	static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
	static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	static final int REQUEST_LOGIN_FOR_ORDER = 9;

	protected ZhiyueApplication application;
	protected MenuAction menuAction;
	protected ZhiyueScopedImageFetcher scopedImageFetcher;
	protected MainMeta metaData;

	private final List<IDataSetChanger> changers = new ArrayList<IDataSetChanger>();
	private final List<PageMenuFooterViewController> userInfos = new ArrayList<PageMenuFooterViewController>();
	private ClipMetaList shownClips;

	/**
	 * 子类的 onCreate 只调用这里（不调用 super.onCreate）
	 */
	protected void onAbstractCreate(Bundle savedInstanceState, int layoutResId) {
		// The content view must be in place before subclasses look up views, and
		// initViewController runs last so it can use every field set above.
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		application = (ZhiyueApplication) getApplication();
		scopedImageFetcher = application.createScopedImageFetcher();
		menuAction = new MenuAction(this, new Reloader(this), REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
				REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
				REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER);
		metaData = MainActivityFactory.readMeta(this, savedInstanceState, application);
		// Remembered before the views are built, so the first onResume does not notify changers
		// about the same list they were just built from.
		shownClips = application.getZhiyueModel().getAppClips();
		initViewController(savedInstanceState);
	}

	protected abstract void initViewController(Bundle savedInstanceState);

	protected void addUserInfo(PageMenuFooterViewController userInfo) {
		userInfos.add(userInfo);
		// Shows the current user at once, before the first onResume refresh.
		userInfo.setUser(application.getZhiyueModel().getUser());
	}

	protected void addChanger(IDataSetChanger changer) {
		changers.add(changer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		menuAction.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示当前用户；模型里的栏目列表换了就交给各个 changer
	 */
	public void reloadMenu() {
		User user = application.getZhiyueModel().getUser();
		for (PageMenuFooterViewController userInfo : userInfos) {
			userInfo.setUser(user);
		}
		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		// Reference comparison: only a new list object counts as a change, so edits made inside
		// the same object do not trigger the changers.
		if (appClips != shownClips) {
			shownClips = appClips;
			for (IDataSetChanger changer : changers) {
				changer.onDataSetChanged(appClips);
			}
		}
	}
}

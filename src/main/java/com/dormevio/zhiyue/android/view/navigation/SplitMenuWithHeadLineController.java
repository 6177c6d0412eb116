/*
 * Builds the same headline-or-title-image header and paged grid menu as the activity variant, but
 * as a controller that draws into a root view group owned by a host activity. The host drives it
 * through onCreate, onResume, onPause, onActivityResult and onDestroy; onCreate sets up the
 * headline before the menu, and onResume and onPause need that to have run. Menu taps go through a
 * MenuAction built with a set of request codes, and results come back to it through
 * onActivityResult. Header content follows the cached app resource and, when that is missing or
 * startup failed, an asynchronous reload.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.List;

/**
 * 相比普通的grid，多个头条播放器
 */
public class SplitMenuWithHeadLineController extends ActivityController implements IReLoadableMainActivity {
	static final String TAG = "SplitMenuWithHeadLineController";

	/**
	 * The constructor passes seven of these codes to MenuAction; onActivityResult forwards every
	 * result to it with its request code.
	 */
	private static final int REQUEST_LOGIN_FOR_CHATTING = 1;
	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;
	private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
	private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
	private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;
	private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	private static final int REQUEST_FOR_CONTRIB_FLAG = 8;
	private static final int REQUEST_LOGIN_FOR_ORDER = 9;

	protected ZhiyueApplication application;
	protected ZhiyueScopedImageFetcher scopedImageFetcher;
	protected MenuAction menuAction;
	SplitMenuPapersController paperController;
	MainListHeadLine mainListHeadLine;

	public SplitMenuWithHeadLineController(Activity activity, ViewGroup root) {
		super(activity, root);

		// The host activity's application is cast to ZhiyueApplication; this controller creates
		// its own scoped image fetcher, used for the headline, the title image and the menu pages.
		this.application = (ZhiyueApplication) activity.getApplication();
		this.scopedImageFetcher = application.createScopedImageFetcher();
		this.menuAction = new MenuAction(activity, new Reloader(activity), //
				REQUEST_LOGIN_FOR_CHATTING, //
				REQUEST_LOGIN_FOR_TOUGAO, //
				REQUEST_LOGIN_FOR_PUBLISH, //
				REQUEST_FOR_VIPCENTER_FLAG, //
				REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, //
				REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, //
				REQUEST_LOGIN_FOR_ORDER);
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object data) {
		initHeadline();
		initMenu();
		return true;
	}

	@Override
	public boolean isCreated() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded with their request code unchanged, so the codes given to
		// MenuAction above must stay distinct.
		menuAction.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume(Object data, boolean isCreated) {
		mainListHeadLine.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mainListHeadLine.onPause();
	}

	@Override
	public void finish() {

	}

	@Override
	public void onDestroy() {
		// The headline and the menu pages hold the bitmaps of this controller's image fetcher.
		ImageWorker.recycleImageViewChilds(root);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	protected void initMenu() {
		ViewPager paper = (ViewPager) findViewById(R.id.nav_grid_pager);
		// Compared with the activity variant this passes 0.625f and 3 as the last two arguments,
		// and no page listener or footer is attached.
		paperController = new SplitMenuPapersController(activity, scopedImageFetcher, paper, menuAction, application.getZhiyueModel().getAppCountsManager(), 0.625f, 3);
	}
	
	protected void initHeadline() {
		ViewGroup headlineRoot = (ViewGroup) findViewById(R.id.headline_root);
		mainListHeadLine = new MainListHeadLine(getActivity(), application.getDisplayMetrics().widthPixels, 4000, scopedImageFetcher, new MainListHeadLine.Listerner() {
			@Override
			public void onPageScrollStateChanged(int state, int position) {
			}
			
			@Override
			public void onPageClick(CardMetaAtom cardMetaAtom) {
				// A flag is true only when its article field equals exactly 1; a value of 0 or 2
				// gives false.
				boolean viewLikeAble = (cardMetaAtom.getArticle().getLikeAble() == 1);
				boolean shareAble = (cardMetaAtom.getArticle().getShare() == 1);
				int actionType = cardMetaAtom.getArticle().getAction();
				boolean isHref = (cardMetaAtom.getArticle().getHref() == 1);
				boolean isCmtAble = (cardMetaAtom.getArticle().getCmtAble() == 1);
				
				ArticleActivityFactory.start(getActivity(), application.getAppChName(), cardMetaAtom, viewLikeAble, shareAble, isHref, isCmtAble, true, actionType);
			}
		});
		headlineRoot.addView(mainListHeadLine.getView());
		AppResource appResource = application.getZhiyueModel().getAppResource();
		onGotAppResource(appResource);
		// By now the cached resource has been applied; with a null resource the title image is
		// visible but empty until the reload callback supplies data.
		if(appResource == null || !application.isAppStartupSuccess()){
			reloadAppRes();
		}
	}

	/**
	 * Picks the header: a non-empty headline list fills the carousel and hides the title image;
	 * otherwise the carousel is hidden and the title image shown, with a picture loaded only when
	 * the resource gives a non-blank URL.
	 */
	private void onGotAppResource(AppResource appResource) {
		//由资源文件单独提供标题图片资源
		ImageView imgBg = (ImageView) findViewById(R.id.nav_grid_bg);
		boolean setBg = false;
		if (appResource != null) {
			List<HeadLine> headLines = appResource.getHeadLines();
			if (headLines != null && headLines.size() > 0) {
				mainListHeadLine.setData(headLines);
				imgBg.setVisibility(View.GONE);
				mainListHeadLine.getView().setVisibility(View.VISIBLE);
				setBg = true;
			}
		}
		if(!setBg){
			mainListHeadLine.getView().setVisibility(View.GONE);
			imgBg.setVisibility(View.VISIBLE);
			if (appResource != null && StringUtils.isNotBlank(appResource.getNaviTitleImg())) {
				scopedImageFetcher.loadImage(appResource.getNaviTitleImg(), imgBg);
			}
		}
	}
	
	private void reloadAppRes() {
		AppResLoader appResLoader = new AppResLoader(application);
		appResLoader.setCallback(new AppResLoader.Callback() {
			@Override
			public void handle(Exception ex, AppResource appResource) {
				// An error leaves the header as the last onGotAppResource call set it.
				if (ex != null) {
					Log.e(TAG, ex);
					return;
				}
				onGotAppResource(appResource);
			}
		});
		appResLoader.execute();
	}

	@Override
	public void reload(CardLink.ShowType showType, String columnId, IReLoadableMainActivity.DataType datatype, String mode, boolean forceSplash, boolean jumpToTop, List<ClipMeta.Tag> tags, boolean forceOpen) {
		
	}

}

/*
 * Shows a navigation screen whose top area is either a rotating headline carousel or a single
 * title image, above a paged grid menu with a footer. The layout goes to the base class, and
 * initViewController builds the headline first, then the footer and pager controllers, and relays
 * pager page changes to the footer. Headline content comes from the cached app resource. If that
 * resource is missing or startup did not succeed, an asynchronous reload runs the same header
 * switch again. Pager and footer positions are saved to the bundle and read back in
 * restoreInstanceState.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.List;

/**
 * 相比普通的grid，多个头条播放器
 */
public class SplitMenuWithHeadLineActivity extends AbstractMenuActivity {
	static final String TAG = "SplitMenuWithHeadLineActivity";

	PageMenuFooterViewController menuFooterViewController;
	SplitMenuPapersController paperController;
	/**
	 * Created in initHeadline; onPause and onResume dereference it, so it must be set before the
	 * first resume.
	 */
	MainListHeadLine mainListHeadLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onAbstractCreate(savedInstanceState, R.layout.nav_split_grid_with_headline);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mainListHeadLine.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainListHeadLine.onResume();
	}

	@Override
	protected void initViewController(Bundle savedInstanceState) {
		// The headline goes first. Both controllers must exist before restoreInstanceState, because
		// it writes saved state into them.
		initHeadline();
		
		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		menuFooterViewController = new PageMenuFooterViewController(footer, application, menuAction, scopedImageFetcher);

		ViewPager paper = (ViewPager) findViewById(R.id.nav_grid_pager);
		// The pager controller gets the shared image fetcher, menu actions and app counts; the
		// last two arguments here are 0.59375f and 2, while the controller variant passes 0.625f
		// and 3.
		paperController = new SplitMenuPapersController(this, scopedImageFetcher, paper, menuAction, application.getZhiyueModel().getAppCountsManager(), 0.59375f, 2);
		// The footer controller is wrapped in this listener, so page changes in the pager reach
		// the footer.
		paperController.setOnPageChangeListener(new PageChangeListener(menuFooterViewController));

		addUserInfo(menuFooterViewController);
		addChanger(paperController);
		addChanger(menuFooterViewController);

		restoreInstanceState(savedInstanceState);
	}
	
	protected void initHeadline() {
		ViewGroup headlineRoot = (ViewGroup) findViewById(R.id.headline_root);
		mainListHeadLine = new MainListHeadLine(getActivity(), application.getDisplayMetrics().widthPixels, 4000, scopedImageFetcher, new MainListHeadLine.Listerner() {
			@Override
			public void onPageScrollStateChanged(int state, int position) {
			}
			
			@Override
			public void onPageClick(CardMetaAtom cardMetaAtom) {
				// Each flag is true only when its article field equals exactly 1; for example
				// getShare() returning 0 or 2 makes shareAble false.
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
		// The cached resource has already been applied above, so with a null resource the title
		// image shows with no picture until the reload callback applies fresh data.
		if(appResource == null || !application.isAppStartupSuccess()){
			reloadAppRes();
		}
	}

	/**
	 * Chooses between the two header views: a non-empty headline list feeds the carousel and hides
	 * the title image; a null resource, null list or empty list hides the carousel and shows the
	 * title image, loading a picture only when its URL is not blank.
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
				// On failure the header keeps whatever onGotAppResource last set.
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved alongside metaData so restoreInstanceState can read back the pager item and the
		// footer page.
		MainActivityFactory.onSaveInstanceState(metaData, outState);
		paperController.onSaveInstanceState(outState);
		menuFooterViewController.onSaveInstanceState(outState);
	}

	protected void restoreInstanceState(Bundle savedInstanceState) {
		// A fresh start passes null, and neither controller's position is reset.
		if (savedInstanceState != null) {
			paperController.resetCurrentItem(savedInstanceState);
			menuFooterViewController.resetCurrentPage(savedInstanceState);
		}
	}

}

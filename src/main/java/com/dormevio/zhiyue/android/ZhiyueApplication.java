package com.dormevio.zhiyue.android;

import android.app.Application;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.system.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;

/**
 * The process-wide app object: model, system managers, user settings and the app configuration.
 */
public class ZhiyueApplication extends Application {

	ZhiyueModel zhiyueModel;
	SystemManagers systemManagers;
	UserSettings userSettings;
	AppParams appParams;
	volatile boolean appStartupSuccess = false;

	@Override
	public void onCreate() {
		super.onCreate();
		ZhiyueUrl.setBaseUrl(getString(R.string.server_url));
	}

	public synchronized ZhiyueModel getZhiyueModel() {
		if (zhiyueModel == null) {
			zhiyueModel = new ZhiyueModel(new ZhiyueApi());
		}
		return zhiyueModel;
	}

	/**
	 * Each screen gets its own fetcher.
	 */
	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		DisplayMetrics dm = getDisplayMetrics();
		return new ZhiyueScopedImageFetcher(dm.widthPixels, dm.heightPixels);
	}

	public SystemManagers getSystemManager() {
		if (systemManagers == null) {
			systemManagers = new SystemManagers(this);
		}
		return systemManagers;
	}

	public DisplayMetrics getDisplayMetrics() {
		return getSystemManager().getDisplayMetrics();
	}

	public UserSettings getUserSettings() {
		if (userSettings == null) {
			userSettings = new UserSettings(this);
		}
		return userSettings;
	}

	AppParams getAppParams() {
		if (appParams == null) {
			appParams = new AppParams(this);
		}
		return appParams;
	}

	public String getAppChName() {
		return getAppParams().getAppChName();
	}

	public AppParams.AppType getAppType() {
		return getAppParams().getAppType();
	}

	public AppParams.NavType getNavType() {
		return getAppParams().getNavType();
	}

	public AppParams.NavBlockType getBlockType() {
		return getAppParams().getBlockType();
	}

	public IReLoadableMainActivity.DataType getMainDefaultDataType() {
		return IReLoadableMainActivity.DataType.CLIP_FEED;
	}

	public CardLink.ShowType getDefaultShowType() {
		return CardLink.ShowType.LIST;
	}

	public boolean isAppStartupSuccess() {
		return appStartupSuccess;
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		this.appStartupSuccess = appStartupSuccess;
	}
}

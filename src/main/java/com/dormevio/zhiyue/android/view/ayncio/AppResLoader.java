/*
 * Reloads the app resource through the model on a background thread. It hands either the failure
 * or the loaded resource to an optional callback on the UI thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;

/**
 * 后台通过模型重新加载应用资源（头条、导航标题图），在 UI 线程回调
 */
public class AppResLoader extends AsyncTask<Void, Void, AppResource> {

	public interface Callback {
		void handle(Exception ex, AppResource appResource);
	}

	final ZhiyueApplication application;
	Callback callback;
	Exception exception;

	public AppResLoader(ZhiyueApplication application) {
		this.application = application;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected AppResource doInBackground(Void... params) {
		try {
			return application.getZhiyueModel().loadAppResource();
		} catch (Exception e) {
			// On failure the result is null and the stored exception reaches the callback, which
			// should check ex before using appResource.
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppResource appResource) {
		if (callback != null) {
			callback.handle(exception, appResource);
		}
	}
}

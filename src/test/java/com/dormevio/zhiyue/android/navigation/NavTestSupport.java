/*
 * Gives the navigation tests static helpers that are used in order: launch first, so the clips and
 * headlines are loaded, then open the intent it returned, then read text from the screen.
 * configure and clips change shared application state, through reflection or in place, so their
 * effect lasts until the next change within a test.
 */
package com.dormevio.zhiyue.android.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.LauncherActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the start-and-menu tests: run the launcher, open what it started, set the app
 * configuration AppParams read from values/config.xml, replace the app's clips.
 */
public abstract class NavTestSupport extends AppTestSupport {

	/** Runs the launcher against the server and returns the intent it started. */
	static Intent launch() throws Exception {
		final ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		// The test waits until the launcher is finishing before taking the intent it started.
		waitFor(() -> launcher.get().isFinishing());
		return shadowOf(launcher.get()).getNextStartedActivity();
	}

	static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static String text(View root, int id) {
		// A missing id, or a view that isn't a TextView, fails with an exception.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		// The search starts from the decor view, so the whole window is searched, not just the
		// content layout.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The configuration AppParams would read from values/config.xml. */
	static void configure(AppParams.AppType type, AppParams.NavType nav, AppParams.NavBlockType block) throws Exception {
		// A fresh AppParams is built from the app, its three fields are overwritten (null
		// included), and it then replaces the application's instance.
		AppParams params = new AppParams(app());
		set(params, "appType", type);
		set(params, "navType", nav);
		set(params, "blockType", block);
		// The application's private field is swapped, so every later read of the app's params sees
		// this configuration.
		Field field = ZhiyueApplication.class.getDeclaredField("appParams");
		field.setAccessible(true);
		field.set(app(), params);
	}

	private static void set(AppParams params, String name, Object value) throws Exception {
		Field field = AppParams.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(params, value);
	}

	/** Replaces the clips the app loaded with these ({"items":[...]}). */
	static void clips(String json) throws Exception {
		ClipMetaList clips = app().getZhiyueModel().getAppClips();
		// The loaded list is emptied and refilled in place, so anything holding that list sees the
		// new clips.
		clips.getItems().clear();
		clips.getItems().addAll(JsonParser.getValue(json, ClipMetaList.class).getItems());
	}
}

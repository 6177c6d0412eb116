/*
 * Checks how the main-activity factory picks the first screen from the app configuration, and
 * which clip it starts with. The first test sets the app type, navigation type and block type for
 * each of six configurations, runs the launcher, and checks the started screen. It checks by
 * header title, or for the two grid menus by the fifth menu entry. The second test reads the main
 * meta from saved state, from the intent extra or from defaults, and shows which clips may serve
 * as the default.
 */
package com.dormevio.zhiyue.android.navigation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.dormevio.zhiyue.android.AppParams.AppType;
import com.dormevio.zhiyue.android.AppParams.NavBlockType;
import com.dormevio.zhiyue.android.AppParams.NavType;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainFactoryTest extends NavTestSupport {

	@Test
	public void otherConfigurationsOpenTheirScreens() throws Exception {
		// Each row holds the app type, the navigation type, the block type (null where unused),
		// the expected screen class, and either its header title or the id of the grid that must
		// show five entries.
		Object[][] configs = { //
				{ AppType.VIP, NavType.FIX, null, FixNavActivity.class, "本地新闻" },
				{ AppType.MEDIA, NavType.MENU, null, MainFrameActivity.class, "本地新闻" },
				{ AppType.PORTAL, null, null, AppSquareActivity.class, "订单助手" },
				{ AppType.MOMMY, null, null, MommyActivity.class, "订单助手" },
				{ AppType.VIP, NavType.CUBE, NavBlockType.NORMAL, GridMenuActivity.class, R.id.nav_grid_page_grid },
				{ AppType.MEDIA, NavType.CUBE, NavBlockType.VERTICAL, VerticalMenuActivity.class, R.id.nav_vertical_grid } };
		for (Object[] config : configs) {
			// All three fields are set again for every row, so no row inherits the configuration
			// of the one before.
			configure((AppType) config[0], (NavType) config[1], (NavBlockType) config[2]);
			Intent intent = launch();
			assertEquals(((Class<?>) config[3]).getName(), intent.getComponent().getClassName());
			ActivityController<Activity> screen = open(intent);
			if (config[4] instanceof String) {
				assertEquals(config[4], text(screen.get(), R.id.text_header_title));
			} else {
				final GridView grid = (GridView) screen.get().findViewById((Integer) config[4]);
				// The grid may not be filled right after setup, so the test waits for all five
				// entries before reading the fifth.
				waitFor(() -> grid.getChildCount() == 5);
				assertEquals("我的订单", text(grid.getChildAt(4), R.id.nav_item_title));
			}
		}
	}

	@Test
	public void readMetaFromSavedStateIntentOrDefault() throws Exception {
		assertMeta("1001", "订单助手", read(null, null)); // no clips loaded yet
		launch();
		assertMeta("101", "本地新闻", read(null, null)); // the first clip
		// An extra that isn't JSON is passed over, and the first clip is used.
		assertMeta("101", "本地新闻", read("not json", null));
		Bundle state = new Bundle();
		// Saving a meta puts it in the bundle, and readMeta then prefers the bundle over the
		// intent's 104.
		MainActivityFactory.onSaveInstanceState(read("{\"id\":\"103\",\"name\":\"美食推荐\"}", null), state);
		assertMeta("103", "美食推荐", read("{\"id\":\"104\",\"name\":\"社区活动\"}", state)); // saved state wins

		// a splitter and an unknown type are skipped; an order clip starts only a FIX app
		clips("{\"items\":[{\"id\":\"1\",\"type\":1},{\"id\":\"2\",\"type\":99},{\"id\":\"105\",\"name\":\"我的订单\",\"type\":8}]}");
		// Without a FIX app the order clip is passed over too, leaving the built-in default 1001.
		assertMeta("1001", "订单助手", read(null, null));
		configure(AppType.VIP, NavType.FIX, null);
		assertMeta("105", "我的订单", read(null, null));
		clips("{\"items\":[{\"id\":\"1\",\"type\":1}]}");
		// With only a splitter left there is no clip to use, so the default returns.
		assertMeta("1001", "订单助手", read(null, null));
	}

	/**
	 * Builds an activity whose intent carries the json as the MAIN_META extra when one is given,
	 * and reads the meta the factory would read for it.
	 */
	private static MainMeta read(String json, Bundle state) {
		Intent intent = new Intent();
		if (json != null) {
			intent.putExtra(MainActivityFactory.MAIN_META, json);
		}
		return MainActivityFactory.readMeta(Robolectric.buildActivity(Activity.class, intent).get(), state, app());
	}

	private static void assertMeta(String id, String name, MainMeta meta) {
		assertEquals(id, meta.getId());
		assertEquals(name, meta.getName());
	}
}

/*
 * Checks the start path from end to end against the local test server that AppTestSupport starts.
 * The launcher must report a successful startup, finish and start SplitMenuWithHeadLineActivity.
 * That activity's grid must show the model's first clip name in its first cell.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.view.activity.LauncherActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void launcherLoadsFromServerAndOpensSplitMenu() throws Exception {
		final ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		// Waits for the launcher to finish, which comes after its loading.
		waitFor(() -> launcher.get().isFinishing());
		assertTrue(app().isAppStartupSuccess());
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(SplitMenuWithHeadLineActivity.class.getName(), next.getComponent().getClassName());

		// Builds the menu with the launcher's intent, so it receives the same extras.
		final SplitMenuWithHeadLineActivity menu = Robolectric.buildActivity(SplitMenuWithHeadLineActivity.class, next).setup().get();
		final GridView grid = (GridView) menu.findViewById(R.id.nav_grid_page_grid);
		// Grid cells are bound only after layout and loading, so the test waits for the first one.
		waitFor(() -> grid.getChildCount() > 0);
		// The first cell holds the first clip, because ClipMetaPage maps position 0 of page 0 to
		// list index 0.
		assertEquals(app().getZhiyueModel().getAppClips().get(0).getName(),
				((TextView) grid.getChildAt(0).findViewById(R.id.nav_item_title)).getText().toString());
	}
}

/*
 * Opens the split menu with the launcher's clips doubled to ten and checks the whole screen. The
 * headline is shown and the background image hidden, the menu has two pages of 6 and 4 entries,
 * and the footer has one dot per page that follows the current page. The test then saves state,
 * destroys the activity and builds a new one from that state, which must come back on the second
 * page.
 */
package com.dormevio.zhiyue.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplitMenuTest extends NavTestSupport {

	@Test
	public void headlinePagesFooterAndPageKeptOverRestart() throws Exception {
		Intent intent = launch();
		ClipMetaList clips = app().getZhiyueModel().getAppClips();
		// The list is copied first so that addAll doesn't read the list it is growing, and it is
		// doubled before the menu opens so the pages are built from ten clips.
		clips.getItems().addAll(new ArrayList<ClipMeta>(clips.getItems())); // 10 clips: pages of 6 and 4
		ActivityController<SplitMenuWithHeadLineActivity> menu = open(intent);
		SplitMenuWithHeadLineActivity activity = menu.get();

		assertEquals("本周新闻速览", text(activity, R.id.headline_title));
		assertEquals(View.GONE, activity.findViewById(R.id.nav_grid_bg).getVisibility());
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.nav_grid_pager);
		assertEquals(2, pager.getAdapter().getCount());
		final GridView first = (GridView) pager.getChildAt(0).findViewById(R.id.nav_grid_page_grid);
		// The test waits for all six cells and for the first cell's image, which load after setup.
		waitFor(() -> first.getChildCount() == 6
				&& ((ImageView) first.getChildAt(0).findViewById(R.id.nav_item_img)).getDrawable() != null);
		assertEquals("本地新闻", text(first.getChildAt(0), R.id.nav_item_title));
		GridView second = (GridView) pager.getChildAt(1).findViewById(R.id.nav_grid_page_grid);
		assertEquals(4, second.getAdapter().getCount());

		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.nav_footer_indicator);
		assertEquals(2, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		// Switching the page moves the selected dot with it.
		pager.setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected());

		Bundle state = new Bundle();
		// The lifecycle is run down in order, saving state on the way, before the same intent and
		// that state rebuild the menu.
		menu.pause().saveInstanceState(state).stop().destroy();
		SplitMenuWithHeadLineActivity again = Robolectric.buildActivity(SplitMenuWithHeadLineActivity.class, intent)
				.setup(state).get();
		// The restored page is 1, and its dot is the selected one.
		assertEquals(1, ((ViewPager) again.findViewById(R.id.nav_grid_pager)).getCurrentItem());
		assertTrue(((LinearLayout) again.findViewById(R.id.nav_footer_indicator)).getChildAt(1).isSelected());
	}
}

/*
 * Pins down the rules the start screen and the menus rest on, each checked on its own. Clips are
 * split into pages of a fixed size. Item sizes come from the screen width and shrink to fit the
 * rows on a short portrait screen, while a tall screen gets wider row spacing. A clip's picture
 * depends on its show type and column type. Headlines are fetched when startup missed them, with a
 * title image when there are none, and an article action chooses its screen or refuses.
 */
package com.dormevio.zhiyue.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.setter.PictureSetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the start screen and the menus rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NavRulesTest extends NavTestSupport {

	@Test
	public void clipsSplitIntoPages() throws Exception {
		// With room for 6 clips on a page but no clips yet, there are no pages.
		ClipMetaPage page = new ClipMetaPage(null, 6);
		assertEquals(0, page.getPageCount());
		StringBuilder json = new StringBuilder("{\"items\":[");
		for (int i = 0; i < 7; i++) {
			// Builds seven clips with ids "0" to "6", with a comma before every clip but the
			// first.
			json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\"}");
		}
		page.setAppClips(JsonParser.getValue(json + "]}", ClipMetaList.class));
		// 7 clips at 6 per page give 2 pages, of 6 and 1; a page index past the last one counts 0.
		assertEquals(2, page.getPageCount());
		assertEquals(6, page.getCount(0));
		assertEquals(1, page.getCount(1));
		assertEquals(0, page.getCount(2));
		// Clip 6 is the first on page 1, so get takes the page first and then the position.
		assertEquals("6", page.get(1, 0).getId());
		// Replacing the clips with an empty list drops back to no pages.
		page.setAppClips(JsonParser.getValue("{\"items\":[]}", ClipMetaList.class));
		assertEquals(0, page.getPageCount());
	}

	/** 3 columns: (320 - 2 x 16 padding - 2 x 12 gaps) / 3 = 88; the label adds 6 + 16 + 15. */
	@Test
	@Config(qualifiers = "w320dp-h470dp-port-mdpi")
	public void itemSizeFromWidthShrunkToFitRows() {
		// Two rows fit, so the size stays width-based: 88 wide, and 88 + 37 = 125 high with the
		// label.
		assertSize(88, 125, SplitItemCalculater.calculate(app(), 2));
		// 3 rows of 88 with 2 gaps, padding and the 160 banner overflow the 470 - 24 status bar by 18: 6 off each
		assertSize(82, 119, SplitItemCalculater.calculate(app(), 3));
		// With width and height swapped, (470 - 32 - 24) / 3 = 138 wide and 138 + 37 = 175 high.
		RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
		assertSize(138, 175, SplitItemCalculater.calculate(app(), 3)); // landscape: width only
	}

	/** Over 40dp to spare for each of the 2 rows of 125: (1000 - 24 - 160) x 0.59375 - 250 - 16 - 12 = 206. */
	@Test
	@Config(qualifiers = "w320dp-h1000dp-port-mdpi")
	public void tallScreenSpacesTheMenuRowsWider() throws Exception {
		// The menu is opened through the launcher, so its grid is built from the loaded clips.
		ViewPager pager = (ViewPager) open(launch()).get().findViewById(R.id.nav_grid_pager);
		GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.nav_grid_page_grid);
		assertEquals(app().getResources().getDimensionPixelSize(R.dimen.nav_split_spacing_y_large), grid.getVerticalSpacing());
	}

	/**
	 * Compares the calculated size field by field.
	 */
	private static void assertSize(int width, int height, ItemSize size) {
		assertEquals(width, size.getWidth());
		assertEquals(height, size.getHeight());
	}

	@Test
	public void pictureByShowTypeAndColumnType() throws Exception {
		// The image part shared by the clip JSON strings; picture adds the closing brace.
		String image = ",\"image\":\"conf-clip-101\"";
		assertLoads(true, 88, picture("{\"type\":0,\"showType\":3" + image, true)); // its image, resized
		assertLoads(true, 88, picture("{\"type\":0,\"showType\":2" + image, true));
		assertLoads(false, 60, picture("{\"type\":0,\"showType\":1" + image, true)); // its icon, which it lacks
		assertLoads(true, 60, picture("{\"type\":0,\"showType\":1,\"icon\":\"conf-icon-101\"", true));
		assertLoads(true, 88, picture("{\"type\":0,\"showType\":0" + image, true));
		// Column type 8 with show type 3 loads its image like any other clip when it isn't forced.
		assertLoads(true, 88, picture("{\"type\":8,\"showType\":3" + image, false));
		// a system column gets its built-in picture when forced, or always for showType 0
		assertEquals(R.drawable.nav_img_order, resource(picture("{\"type\":8,\"showType\":3" + image, true)));
		assertEquals(R.drawable.nav_img_feed, resource(picture("{\"type\":2,\"showType\":0" + image, false)));
	}

	/**
	 * Sets up a holder as the menu adapter would, with a 60 by 60 image view, and lets
	 * PictureSetter choose the picture for an 88 by 88 item.
	 */
	private static ImageView picture(String clipJson, boolean forceDefaultIm) throws Exception {
		ClipMeta clip = JsonParser.getValue(clipJson + "}", ClipMeta.class);
		MenuAdapterViewHolder holder = new MenuAdapterViewHolder();
		holder.dataType = clip.getColumnType();
		holder.img = new ImageView(app());
		holder.img.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
		PictureSetter.set(holder, clip, SplitImgGetter.get(), app().createScopedImageFetcher(), new ItemSize(88, 88),
				forceDefaultIm);
		return holder.img;
	}

	/**
	 * A picture being loaded shows as the image worker's query tag on the view; the width shows
	 * whether the view was resized to the item (88) or kept at 60.
	 */
	private static void assertLoads(boolean loads, int width, ImageView img) {
		assertEquals(loads, img.getTag(R.id.image_worker_query) != null);
		assertEquals(width, img.getLayoutParams().width);
	}

	/**
	 * A built-in picture is set from a resource, so no query tag may be left, and the resource id
	 * is read back from the drawable.
	 */
	private static int resource(ImageView img) {
		assertNull(img.getTag(R.id.image_worker_query));
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void headlineFetchedWhenStartupMissedTitleImageWhenNoHeadlines() throws Exception {
		// Startup isn't marked successful here, so the title appearing shows the activity fetched
		// the headlines itself.
		final Activity fetched = Robolectric.buildActivity(SplitMenuWithHeadLineActivity.class).setup().get();
		waitFor(() -> "本周新闻速览".equals(text(fetched, R.id.headline_title)));
		// While headlines show, the background image is hidden.
		assertEquals(View.GONE, fetched.findViewById(R.id.nav_grid_bg).getVisibility());

		// With startup marked successful and the headlines emptied, the headline area is hidden
		// and the background image is shown instead.
		app().setAppStartupSuccess(true);
		app().getZhiyueModel().getAppResource().getHeadLines().clear();
		Activity menu = Robolectric.buildActivity(SplitMenuWithHeadLineActivity.class).setup().get();
		final ImageView bg = (ImageView) menu.findViewById(R.id.nav_grid_bg);
		assertEquals(View.VISIBLE, bg.getVisibility());
		assertEquals(View.GONE, ((View) menu.findViewById(R.id.headline_pager).getParent()).getVisibility());
		// The background image arrives after setup, so the test waits for its drawable.
		waitFor(() -> bg.getDrawable() != null);
	}

	@Test
	public void articleActionsChooseTheirScreen() throws Exception {
		// A bare activity to start screens from; the intents it started are read off its shadow.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		String article = "{\"article\":{\"title\":\"团购\"";
		// With action 0, an article carrying a sell item of type 2 opens the order preview with
		// the item id and type id taken from the article.
		assertTrue(start(from, article + ",\"sellItem\":{\"itemId\":\"7\",\"type\":2}}}", 0));
		Intent preview = shadowOf(from).getNextStartedActivity();
		assertEquals(OrderPlacePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("7", OrderPreviewActivityFactory.getOrderItemId(preview));
		assertEquals("2", OrderPreviewActivityFactory.getOrderTypeId(preview));

		String images = ",\"content\":{\"imageInfos\":[{\"imageId\":\"conf-head-1\"}";
		// With action 1, every image must have an id, so one without an id fails the start.
		assertFalse(start(from, article + images + ",{\"width\":5}]}}}", 1)); // an image without id
		// An empty image list fails action 1 as well.
		assertFalse(start(from, article + ",\"content\":{\"imageInfos\":[]}}}", 1));
		assertFalse(start(from, article + ",\"sellItem\":{\"itemId\":\"8\",\"type\":3}}}", 0)); // no preview for type 3
		// None of the refused starts left an intent behind.
		assertNull(shadowOf(from).getNextStartedActivity());

		// Action 7, on an article with neither a sell item nor images, opens the plain article
		// screen with the atom passed along.
		assertTrue(start(from, article + "}}", 7));
		Intent other = shadowOf(from).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), other.getComponent().getClassName());
		assertNotNull(ArticleActivityFactory.getInputAtom(other));
	}

	/**
	 * Parses the atom and starts it under the title 订单助手 with fixed boolean flags, varying only
	 * the action; it returns whether a screen was started.
	 */
	private static boolean start(Activity from, String atomJson, int action) throws Exception {
		CardMetaAtom atom = JsonParser.getValue(atomJson, CardMetaAtom.class);
		return ArticleActivityFactory.start(from, "订单助手", atom, true, true, false, true, true, action);
	}
}

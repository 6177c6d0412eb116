/*
 * Taps each of the three headlines on the start menu and checks that each opens its own screen: a
 * plain article, an article gallery and a photo gallery. Each started intent is opened as a live
 * activity, and the test reads its header, its article title and how many images were laid out.
 */
package com.dormevio.zhiyue.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.article.gallery.PhotoGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadlineTapTest extends NavTestSupport {

	@Test
	public void headlinesOpenArticleGalleryAndPhotoGallery() throws Exception {
		Activity menu = open(launch()).get();
		ViewPager headlines = (ViewPager) menu.findViewById(R.id.headline_pager);
		headlines.setCurrentItem(1); // pages 0, 1, 2 are now all in the pager, in that order
		Class<?>[] screens = { ArticleActivity.class, ArticleGallaryActivity.class, PhotoGalleryActivity.class };
		String[] titles = { "本周新闻速览", "社区图集", "街拍照片" };
		// The arrays are read together: entry i holds the screen, the title and the image count
		// expected for headline page i.
		int[] images = { 0, 2, 1 };
		for (int i = 0; i < 3; i++) {
			// Each tap must start exactly one activity, since the next started intent is taken to
			// be this headline's.
			headlines.getChildAt(i).performClick();
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			Activity screen = open(intent).get();
			assertEquals("订单助手", text(screen, R.id.text_header_title));
			assertEquals(titles[i], text(screen, R.id.text_article_title));
			assertEquals(images[i], ((LinearLayout) screen.findViewById(R.id.lay_article_images)).getChildCount());
		}
	}
}

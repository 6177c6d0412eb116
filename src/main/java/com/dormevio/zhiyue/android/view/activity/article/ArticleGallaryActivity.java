/*
 * Adds one full-width ImageView per article image below the title, sizes each to the image's
 * aspect ratio, and starts loading it through a fetcher made for this screen.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Content;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * 图集：文章标题下面依次显示文章的图片（没有 imageId 的图片跳过），宽度占满屏幕
 */
public class ArticleGallaryActivity extends ArticleActivity {

	ZhiyueScopedImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each screen gets its own fetcher from the application.
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		LinearLayout images = (LinearLayout) findViewById(R.id.lay_article_images);
		// The screen width in pixels; every image is drawn at this width.
		int width = getResources().getDisplayMetrics().widthPixels;

		// 照片图集（action 2）打开前不检查图片，所以这里可能没有图片
		Content content = atom.getArticle().getContent();
		if (content == null || content.getImageInfos() == null) {
			// Returning here leaves only the title on screen.
			return;
		}
		for (ImageInfo info : content.getImageInfos()) {
			if (StringUtils.isBlank(info.getImageId())) {
				continue;
			}
			// The height keeps the image's ratio using integer math: an 800x600 image on a
			// 1080-pixel screen gives 1080*600/800 = 810. A width of 0 or less gives a square.
			int height = info.getWidth() > 0 ? width * info.getHeight() / info.getWidth() : width;
			ImageView img = new ImageView(this);
			img.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			images.addView(img);
			// The view's size is also the size asked of the image.
			imageFetcher.loadImage(info.getImageId(), width, height, img);
		}
	}
}

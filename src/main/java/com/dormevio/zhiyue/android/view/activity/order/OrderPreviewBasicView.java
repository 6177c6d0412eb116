/*
 * Fills the shared part of an order preview into views found on the given activity: title, memo,
 * an optional publish date and a square picture. The picture comes either from an uploaded image
 * id, turned into a sized URL, or from a local draft path. Both are fetched through the scoped
 * image fetcher. When the bitmap arrives, the callback resizes the ImageView to a square. A blank
 * id or path hides the picture frame.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class OrderPreviewBasicView {
	/**
	 * Taken from the application so the picture can be sized from the screen width.
	 */
	DisplayMetrics displayMetrics;
	ZhiyueScopedImageFetcher imageFetcher;
	Activity activity;
	/**
	 * Controls whether the publish date row is shown with createTime; updateTime is accepted by
	 * initView but not displayed.
	 */
	boolean needTime;
	
	public OrderPreviewBasicView(Activity activity, boolean needTime, ZhiyueScopedImageFetcher imageFetcher) {
		this.activity = activity;
		this.needTime = needTime;
		this.imageFetcher = imageFetcher;
		this.displayMetrics = ((ZhiyueApplication)activity.getApplication()).getDisplayMetrics();
	}

	public void initView(String orderTitle, String orderMemo,  long createTime, long updateTime) {
		((TextView)activity.findViewById(R.id.text_order_item_title)).setText(orderTitle);
		((TextView)activity.findViewById(R.id.text_order_item_memo)).setText(orderMemo);

		// Header部分是否需要动态隐藏
		if (needTime) {
			activity.findViewById(R.id.publish_date).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.publish_date)).setText(DateUtils.format(createTime));
		} else {
			activity.findViewById(R.id.publish_date).setVisibility(View.GONE);
		}
	}
	
	public void initImageView(String imageId) {
		if (StringUtils.isBlank(imageId)) {
			this.activity.findViewById(R.id.img_frame).setVisibility(View.GONE);
		} else {
			// 此处是没有就不显示空白了
			activity.findViewById(R.id.img_frame).setVisibility(View.VISIBLE);
			final ImageView imageView = (ImageView) activity.findViewById(R.id.order_pic);

			// The target side is the screen width minus 40 dp, for example 1080 px at density 3
			// gives 1080 - 120 = 960 px, and it is requested as both width and height.
			final int needWidth = (int) (displayMetrics.widthPixels - 40 * displayMetrics.density);

			String url = ZhiyueUrl.genImageUrl(imageId, needWidth, needWidth);
			imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {

					if (bitmap != null) {
						// The same computed side is applied to width and height, so the picture is
						// always shown square; if the bitmap is null the layout size is left
						// unchanged.
						int imageShowSide = ImageUtils.getImageDrawWidth(needWidth, bitmap.getWidth());
						imageView.getLayoutParams().width = imageShowSide;
						imageView.getLayoutParams().height = imageShowSide;
					}
				}
			});
		}
	}

	public void initImageView(ImageDraftImpl imageDraft) {

		// A null draft or a blank path hides the frame, matching the blank-id case of the String
		// overload.
		if (imageDraft == null || StringUtils.isBlank(imageDraft.getPath())) {
			activity.findViewById(R.id.img_frame).setVisibility(View.GONE);		
		} else {// 此处是没有就不显示空白了
			activity.findViewById(R.id.img_frame).setVisibility(View.VISIBLE);			
			// For a non-local draft the frame is made visible but nothing is loaded here.
			// OrderPreviewActivity sends such drafts through the String overload, since their path
			// becomes imageId.
			if (imageDraft.isLocal()) {
				final ImageView imageView = (ImageView) activity.findViewById(R.id.order_pic);
				
				// Uses the same 40 dp margin rule as the URL case, so local and uploaded pictures
				// get the same target size.
				final int needWidth = (int) (displayMetrics.widthPixels - 40 * displayMetrics.density);
				
				imageFetcher.loadLocalImage(imageDraft.getPath(), needWidth, needWidth, imageView,
						new ImageWorker.ImageQuery.Callback() {
					
					@Override
					public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
						if (bitmap != null) {
							int imageShowSide = ImageUtils.getImageDrawWidth(needWidth, bitmap.getWidth());
							imageView.getLayoutParams().width = imageShowSide;
							imageView.getLayoutParams().height = imageShowSide;
						}
					}
				});
			}			
		}
	}
}

/*
 * Holds the request type shared by the fetchers and walks view trees to free bitmaps. A fetcher
 * tags each ImageView with the bitmap it set. recycleImageViewChilds frees a bitmap only while the
 * view still shows that same tagged bitmap. hasRecycledImageViewChilds reports whether any
 * ImageView in the tree still shows a recycled bitmap, which would fail to draw.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

/**
 * Base of the image fetchers: the query and its callback, and the recycling of the bitmaps that a
 * fetcher put into ImageViews (tagged with R.id.image_worker_bitmap; other drawables are left
 * alone).
 */
public class ImageWorker {

	/**
	 * One image request: what is loaded (a URL or a local path) and the requested size.
	 */
	public static class ImageQuery {

		public interface Callback {
			/**
			 * Called on the UI thread; bitmap is null when loading failed.
			 */
			void handle(ImageQuery query, Bitmap bitmap);
		}

		/**
		 * A URL or a file path; the fetcher method that was called decides which, not this field.
		 */
		String source;
		/**
		 * 0 for URL loads; for local files the size limits how far the image is down-sampled.
		 */
		int width;
		int height;

		public ImageQuery(String source, int width, int height) {
			this.source = source;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Recycles the fetched bitmaps of the view and its children and clears them from their
	 * ImageViews. A null view is ignored.
	 */
	public static void recycleImageViewChilds(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Bitmap bitmap = getFetchedBitmap(imageView);
			if (bitmap != null) {
				// The drawable and the tag are cleared before recycling, so the view never draws a
				// freed bitmap and a second pass finds nothing to free.
				imageView.setImageDrawable(null);
				imageView.setTag(R.id.image_worker_bitmap, null);
				// The check keeps a bitmap that was already freed some other way from being
				// recycled twice.
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Recurses into every child, so passing a root view clears the whole screen.
				recycleImageViewChilds(group.getChildAt(i));
			}
		}
	}

	/**
	 * Whether the view or one of its children shows a recycled bitmap.
	 */
	public static boolean hasRecycledImageViewChilds(View view) {
		if (view == null) {
			return false;
		}
		if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// Unlike recycling, this looks at any bitmap drawable, tagged or not.
				return bitmap != null && bitmap.isRecycled();
			}
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasRecycledImageViewChilds(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The bitmap a fetcher put into this view, if the view still shows it.
	 */
	static Bitmap getFetchedBitmap(ImageView imageView) {
		Object tag = imageView.getTag(R.id.image_worker_bitmap);
		Drawable drawable = imageView.getDrawable();
		// Both must match. If the view was later given another drawable, the tag is stale and
		// nothing is returned, so the tagged bitmap is not recycled.
		if (tag instanceof Bitmap && drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap() == tag) {
			return (Bitmap) tag;
		}
		return null;
	}
}

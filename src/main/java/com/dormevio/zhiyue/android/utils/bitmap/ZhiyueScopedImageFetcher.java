/*
 * Loads images for ImageViews on background threads and puts them into the views on the UI thread.
 * Every load goes through load. It tags the view with the new query and then decodes a local file
 * or downloads a URL. When the work is done, it sets the bitmap only if the view's query tag is
 * still that query, so a view reused for a newer request keeps the newer image. The bitmap tag it
 * sets is what ImageWorker.recycleImageViewChilds frees. load touches the view, so callers stay on
 * the UI thread.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The image fetcher of one screen. Loads by URL, by server image id or by local path off the UI
 * thread, then on the UI thread puts the bitmap into the ImageView (when that view still waits for
 * this request) and calls the callback, with a null bitmap on failure.
 */
public class ZhiyueScopedImageFetcher extends ImageWorker {

	/**
	 * The size used when loadImage is given only an id.
	 */
	int defaultWidth;
	int defaultHeight;

	/**
	 * The default size is asked for images loaded without a size.
	 */
	public ZhiyueScopedImageFetcher(int defaultWidth, int defaultHeight) {
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
	}

	/**
	 * Loads a full URL (starting with "http") or else a server image id at the default size.
	 */
	public void loadImage(String imageIdOrUrl, ImageView imageView) {
		// Any text starting with "http", "https" included, counts as a URL; a null argument
		// throws.
		if (imageIdOrUrl.startsWith("http")) {
			loadImageByUrl(imageIdOrUrl, imageView, null);
		} else {
			loadImage(imageIdOrUrl, defaultWidth, defaultHeight, imageView);
		}
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView) {
		loadImage(imageId, width, height, imageView, null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		// The size is put into the URL built by ZhiyueUrl.genImageUrl, and the downloaded bytes
		// are decoded without further sampling.
		String url = ZhiyueUrl.genImageUrl(imageId, width, height);
		load(new ImageQuery(url, width, height), false, imageView, callback);
	}

	public void loadImageByUrl(String url, ImageView imageView, ImageQuery.Callback callback) {
		// A size of 0 x 0 marks a query with no requested size.
		load(new ImageQuery(url, 0, 0), false, imageView, callback);
	}

	public void loadLocalImage(String filePath, int width, int height, ImageView imageView, ImageQuery.Callback callback) {
		load(new ImageQuery(filePath, width, height), true, imageView, callback);
	}

	void load(final ImageQuery query, final boolean local, final ImageView imageView, final ImageQuery.Callback callback) {
		// The tag is set before the task starts, so a later load on the same view replaces it and
		// the older result is not shown.
		imageView.setTag(R.id.image_worker_query, query);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Local files are down-sampled to the query size; downloads are decoded as they
				// come.
				return local ? ImageResizer.decodeSampledBitmapFromFile(query.source, query.width, query.height)
						: download(query.source);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The query is compared by identity, so a newer query on the view wins even for
				// the same source. The callback still runs for a result that is not shown.
				if (bitmap != null && imageView.getTag(R.id.image_worker_query) == query) {
					imageView.setImageBitmap(bitmap);
					imageView.setTag(R.id.image_worker_bitmap, bitmap);
				}
				if (callback != null) {
					callback.handle(query, bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * GETs the URL and decodes the body; null on any failure.
	 */
	static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 30 s to read; either timeout ends in null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null, including a redirect that was not followed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream itself returns null when the data is not an image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				// Disconnect runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}

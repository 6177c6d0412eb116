/*
 * Runs a headline banner: a ViewPager with one image page per HeadLine, a title that follows the
 * selected page, and an auto-advance loop on the main thread. setData swaps the list, rebuilds
 * every page and returns to page 0. onResume starts the loop and onPause stops it, so the host
 * must call both from its own lifecycle. A click on an image passes that headline's CardMetaAtom
 * to the Listerner, which also hears scroll state changes with the current page.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条播放器：一页一张头条图片，恢复（onResume）后每隔 interval 毫秒翻到下一页，暂停时停下；
 * 点一张图把它的 CardMetaAtom 交给 Listerner。
 */
public class MainListHeadLine {

	public interface Listerner {
		void onPageScrollStateChanged(int state, int position);

		void onPageClick(CardMetaAtom cardMetaAtom);
	}

	private final int width;
	private final int height;
	private final int interval;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final Listerner listener;
	private final View view;
	private final ViewPager pager;
	private final TextView title;
	private final HeadLineAdapter adapter = new HeadLineAdapter();
	/**
	 * Bound to the main looper, so the advance runnable runs on the UI thread whatever thread
	 * onResume was called from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Starts empty, so the adapter and showTitle work before setData. The adapter reads this field
	 * directly on every call.
	 */
	private List<HeadLine> headLines = new ArrayList<HeadLine>(0);

	private final Runnable advance = new Runnable() {
		@Override
		public void run() {
			// With 0 or 1 pages nothing moves, but the loop keeps posting itself, so it starts
			// advancing once setData brings more pages.
			int count = adapter.getCount();
			if (count > 1) {
				// Wraps to the first page after the last one: with 3 pages, page 2 goes to (2 + 1)
				// % 3 = 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
			}
			// Posts itself again on each run, so the loop lasts until onPause removes it.
			handler.postDelayed(this, interval);
		}
	};

	public MainListHeadLine(Activity activity, int width, int interval, ZhiyueScopedImageFetcher imageFetcher,
			Listerner listener) {
		this.width = width;
		// The banner height comes from a dimension resource and the width from the caller, and
		// both size the fetched images.
		this.height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
		this.interval = interval;
		this.imageFetcher = imageFetcher;
		this.listener = listener;
		this.view = activity.getLayoutInflater().inflate(R.layout.main_list_headline, null);
		// Fixes the banner height here, because the inflated view has no parent to supply layout
		// params.
		this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		this.pager = (ViewPager) view.findViewById(R.id.headline_pager);
		this.title = (TextView) view.findViewById(R.id.headline_title);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Reports the page that is current at the moment the scroll state changes.
				MainListHeadLine.this.listener.onPageScrollStateChanged(state, pager.getCurrentItem());
			}
		});
	}

	public View getView() {
		return view;
	}

	public void setData(List<HeadLine> headLines) {
		this.headLines = headLines;
		adapter.notifyDataSetChanged();
		// Jumps to page 0 without animation. showTitle is called directly, because the pager may
		// report no selection when it already stands on page 0.
		pager.setCurrentItem(0, false);
		showTitle(0);
	}

	public void onResume() {
		// Removes any pending run first, so repeated onResume calls keep one loop instead of
		// stacking several.
		handler.removeCallbacks(advance);
		handler.postDelayed(advance, interval);
	}

	public void onPause() {
		handler.removeCallbacks(advance);
	}

	private void showTitle(int position) {
		// A position past the list, as with an empty list, shows an empty title.
		title.setText(position < headLines.size() ? headLines.get(position).getTitle() : "");
	}

	private class HeadLineAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return headLines.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final HeadLine headLine = headLines.get(position);
			ImageView img = new ImageView(container.getContext());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPageClick(headLine.getAtom());
				}
			});
			container.addView(img);
			// Fetches the image at the banner's width and height into this page's view.
			imageFetcher.loadImage(headLine.getImageId(), width, height, img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its ImageView itself, so the key returned by instantiateItem is the
			// view.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 换了数据后重建所有页
			return POSITION_NONE;
		}
	}
}

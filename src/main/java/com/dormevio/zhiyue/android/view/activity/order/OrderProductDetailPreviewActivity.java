/*
 * Shows a read-only preview of an order product passed in through intent extras, then creates that
 * product on the server when the user confirms. start() packs the fields into an intent and
 * launches this screen for a result. onCreate() reads them back and settles whether the picture is
 * a server image id or an image draft. It then fills two layouts, a small-thumbnail one and a
 * full-width one, and wires the confirm button to submit(). UpdateProductCallback either returns
 * the created OrderProductMeta with RESULT_OK or offers a retry dialog that calls submit() again.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

public class OrderProductDetailPreviewActivity extends FrameActivity {

	/**
	 * Extra keys shared by start() and onCreate(); the public OrderProductMeta key is also the key
	 * of the result intent, so callers read the created product with it.
	 */
	static final String ProductId = "productId";
	static final String ProductName = "productName";
	static final String ProductDesc = "productDesc";
	static final String ProductPrice = "productPrice";
	static final String ImageId = "imageId";
	static final String ImageDraft = "imageDraft";
	public static final String OrderProductMeta = "orderProductMeta";

	ZhiyueScopedImageFetcher imageFetcher;
	OrderAsyncTask orderAsyncTask;
	DisplayMetrics displayMetrics;

	String productId;
	String productName;
	String productDesc;
	/**
	 * Filled from getDoubleExtra with a default of 0, so it is never null once onCreate has run
	 * and submit() can unbox it.
	 */
	Double productPrice;
	/**
	 * Server image id used to build image URLs; onCreate sets it to an empty string rather than
	 * null when no id extra is present.
	 */
	String imageId;
	ImageDraftImpl imageDraft;

	Button btnConfirm;

	/**
	 * The image path is stored under the ImageId key. Because the screen is started for a result,
	 * the caller receives the created product in onActivityResult under previewRequestCode.
	 */
	public static void start(Activity activity, String productId,
			String productName, String productDesc, double productPrice,
			String imagePath, ImageDraftImpl imageDraft,
			int previewRequestCode) {
		Intent i = new Intent(activity, OrderProductDetailPreviewActivity.class);
		i.putExtra(ProductId, productId);
		i.putExtra(ProductName, productName);
		i.putExtra(ProductDesc, productDesc);
		i.putExtra(ProductPrice, productPrice);
		i.putExtra(ImageId, imagePath);
		i.putExtra(ImageDraft, imageDraft);
		activity.startActivityForResult(i, previewRequestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_detail_preview);
		
		super.initSlidingMenu();
		// menu is set up by initSlidingMenu(), so this call must come after it.
		menu.setTouchModeAbove(0);
		
		Intent i = getIntent();
		productId = i.getStringExtra(ProductId);
		productName = i.getStringExtra(ProductName);
		productDesc = i.getStringExtra(ProductDesc);
		// A missing price extra becomes 0 and is shown as "￥ 0.00".
		productPrice = i.getDoubleExtra(ProductPrice, 0);

		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics();
		orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplicationContext()).getZhiyueModel());

		if (i.hasExtra(ImageDraft)) {
			imageDraft = (ImageDraftImpl) i.getSerializableExtra(ImageDraft);
		} else {
			imageDraft = null;
		}

		if (i.hasExtra(ImageId)) {
			imageId = i.getStringExtra(ImageId);
		} else {
			imageId = "";
		}
		
		// A draft that is not local already names a server image, so its path is used as the id
		// when no explicit id was passed. For example, a remote draft with path "abc" and no
		// ImageId extra gives imageId "abc", and submit() then uses the id overload instead of the
		// draft.
		if (imageDraft != null && !imageDraft.isLocal() && StringUtils.isBlank(imageId)) {
			imageId = imageDraft.getPath();
		}

		initActivityView();
	}

	private void initActivityView() {
		initViewData();
		initActivityBtn();
	}

	private void initViewData() {
		initSmallImageItem();
		initBigImageItem();
	}

	private void initSmallImageItem() {
		ViewGroup view = (ViewGroup) this.getActivity().findViewById(
				R.id.product_small_image_item);
		TextView textProductName = (TextView) view
				.findViewById(R.id.text_product_name);
		textProductName.setText(productName);
		TextView textProductPrice = (TextView) view
				.findViewById(R.id.text_product_price);
		// Rounds to two decimals, so a price of 12.5 is shown as "￥ 12.50".
		textProductPrice.setText("￥ " + String.format("%.2f", productPrice));
		TextView textProductDesc = (TextView) view
				.findViewById(R.id.text_product_desc);
		textProductDesc.setText(productDesc);

		if (StringUtils.isBlank(productDesc)) {
			LinearLayout layProductDesc = (LinearLayout) view
					.findViewById(R.id.lay_product_desc);
			layProductDesc.setVisibility(View.GONE);
		}

		IncreaseDecreaseCountView countManager = (IncreaseDecreaseCountView) view
				.findViewById(R.id.count_manager);
		// The quantity control is shown only for layout; the preview has no count to choose.
		countManager.setEnabled(false);

		// 75 dp in pixels, e.g. density 2.0 gives a 150 px square thumbnail.
		int needWidth = (int) (75 * displayMetrics.density);
		// An image id takes precedence over the draft; a draft is drawn only when no id is
		// available.
		if (StringUtils.isNotBlank(imageId)) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.product_small_img);
			initImageView(imageView, imageId, needWidth, needWidth);
		} else if (imageDraft != null) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.product_small_img);
			initImageView(imageView, imageDraft, needWidth, needWidth);
		}
	}

	/**
	 * Same fields as the small item, but the image is requested as a square as wide as the screen.
	 */
	private void initBigImageItem() {
		ViewGroup view = (ViewGroup) this.getActivity().findViewById(
				R.id.product_big_image_item);
		TextView textProductName = (TextView) view
				.findViewById(R.id.text_product_name);
		textProductName.setText(productName);
		TextView textProductPrice = (TextView) view
				.findViewById(R.id.text_product_price);
		textProductPrice.setText("￥ " + String.format("%.2f", productPrice));
		TextView textProductDesc = (TextView) view
				.findViewById(R.id.text_product_desc);
		textProductDesc.setText(productDesc);

		if (StringUtils.isBlank(productDesc)) {
			LinearLayout layProductDesc = (LinearLayout) view
					.findViewById(R.id.lay_product_desc);
			layProductDesc.setVisibility(View.GONE);
		}

		IncreaseDecreaseCountView countManager = (IncreaseDecreaseCountView) view
				.findViewById(R.id.count_manager);
		countManager.setEnabled(false);

		if (StringUtils.isNotBlank(imageId)) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.product_big_img);
			initImageView(imageView, imageId, displayMetrics.widthPixels,
					displayMetrics.widthPixels);
		} else if (imageDraft != null) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.product_big_img);
			initImageView(imageView, imageDraft, displayMetrics.widthPixels,
					displayMetrics.widthPixels);
		}
	}

	/**
	 * Builds a URL sized for the view. Once a bitmap arrives, both layout dimensions are set to
	 * needWidth; every caller here passes equal width and height, so the result is square.
	 */
	private void initImageView(final ImageView imageView, String imageId,
			final int needWidth, final int needHeight) {
		String url = ZhiyueUrl.genImageUrl(imageId, needWidth, needHeight);
		imageFetcher.loadImageByUrl(url, imageView,
				new ImageWorker.ImageQuery.Callback() {

					@Override
					public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
						if (bitmap != null) {
							imageView.getLayoutParams().width = needWidth;
							imageView.getLayoutParams().height = needWidth;
						}
					}
				});

	}

	/**
	 * Only a local draft is decoded from its file path; for any other draft the view is left as it
	 * is.
	 */
	private void initImageView(final ImageView imageView,
			ImageDraftImpl imageDraft, final int needWidth, final int needHeight) {
		if (imageDraft.isLocal()) {
			imageFetcher.loadLocalImage(imageDraft.getPath(), needWidth,
					needHeight, imageView, new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							if (bitmap != null) {
								imageView.getLayoutParams().width = needWidth;
								imageView.getLayoutParams().height = needWidth;
							}

						}
					});
		}
	}

	/**
	 * A blank imageId means the picture exists only as the draft, so the draft overload is used;
	 * otherwise the existing server image id is sent. Each call gets a fresh callback.
	 */
	private void submit() {
		if (StringUtils.isBlank(imageId)) {
			orderAsyncTask.createProduct(imageDraft, productName, productDesc,
					productPrice.doubleValue(), new UpdateProductCallback());
		} else {
			orderAsyncTask.createProduct(imageId, productName, productDesc,
					productPrice.doubleValue(), new UpdateProductCallback());
		}
	}

	private void initActivityBtn() {
		btnConfirm = (Button) this.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Drives the UI around a create request: onBegin shows the header spinner and disables confirm
	 * so a second tap cannot send a duplicate request while one is running.
	 */
	class UpdateProductCallback implements OrderAsyncTask.OrderProductCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderProductMeta message) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// On failure the button is re-enabled and a retry dialog is shown; on success the
			// created product is returned to the caller and the screen closes.
			if (e != null) {
				notice(getString(R.string.action_fail) + ":" + e.getMessage());
				btnConfirm.setEnabled(true);
				onPostFail();
			} else {
				notice(R.string.action_success);
				Intent dataIntent = new Intent();
				dataIntent.putExtra(OrderProductMeta, message);
				setResult(RESULT_OK, dataIntent);
				finish();
			}
		}
	}

	/**
	 * Retry reruns submit() with the same fields and image choice as the failed attempt.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry), new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						submit();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps inside both preview layouts once the activity is being destroyed.
		recycleImages();
	}

	/**
	 * Recycles the bitmaps that this screen's image fetcher loaded.
	 */
	private void recycleImages() {
		ImageWorker.recycleImageViewChilds(findViewById(R.id.product_small_image_item));
		ImageWorker.recycleImageViewChilds(findViewById(R.id.product_big_image_item));
	}
}

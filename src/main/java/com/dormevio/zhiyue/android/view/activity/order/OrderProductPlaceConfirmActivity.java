/*
 * Shows a final confirmation screen for a shopping-cart order and places it. startForResult stores
 * the field list, user info and cart map in ZhiyueBundle and passes only their long ids in the
 * Intent. onCreate reads those objects back by id, adds one row per cart entry plus the total
 * count and amount, and builds a buyer form from the field list. Confirm checks the form before
 * doPlace turns the cart into product-id-to-count strings and sends it through OrderAsyncTask.
 * Success returns RESULT_OK and closes the screen; failure shows the error and enables Confirm
 * again.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewProductView.ShopCartItem;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrderProductPlaceConfirmActivity extends FrameActivity {

	/**
	 * Intent extra keys: these four carry plain strings, while the three below carry ZhiyueBundle
	 * ids, not the objects themselves.
	 */
	static final String ITEM_ID = "ITEM_ID";
	static final String ITEM_REV = "ITEM_REV";
	static final String ITEM_NAME = "ITEM_NAME";
	static final String OWNER_NAME = "OWNER_NAME";

	static final String ORDER_FIELD = "ORDER_FIELD";
	static final String USER_INFO = "USER_INFO";
	static final String PRODUCT_LIST = "PRODUCT_LIST";

	/**
	 * The caller receives RESULT_OK only after a successful placement; leaving by the header
	 * button sets no result, so the caller sees RESULT_CANCELED.
	 */
	public static void startForResult(Activity activity, String itemId,
			String itemRev, String itemName, String ownerName,
			List<OrderFieldMeta> orderFieldMetaList,
			Map<String, String> userInfo,
			TreeMap<String, ShopCartItem> productInfo, int requestCode) {
		Intent intent = new Intent(activity,
				OrderProductPlaceConfirmActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ITEM_REV, itemRev);
		intent.putExtra(ITEM_NAME, itemName);
		intent.putExtra(OWNER_NAME, ownerName);
		// Each list or map is handed to ZhiyueBundle, and only the returned long id goes into the
		// Intent, where onCreate reads it back with peek.
		long fieldMetaListId = ZhiyueBundle.getInstance().put(orderFieldMetaList);
		intent.putExtra(ORDER_FIELD, fieldMetaListId);
		long userInfoId = ZhiyueBundle.getInstance().put(userInfo);
		intent.putExtra(USER_INFO, userInfoId);
		long productInfoId = ZhiyueBundle.getInstance().put(productInfo);
		intent.putExtra(PRODUCT_LIST, productInfoId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_place_confirm);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		((TextView) findViewById(R.id.owner_name_value)).setText(getIntent()
				.getStringExtra(OWNER_NAME));
		((TextView) findViewById(R.id.text_order_name)).setText(getIntent()
				.getStringExtra(ITEM_NAME));
		((TextView) findViewById(R.id.text_create_time)).setText(String.format(
				getString(R.string.order_place_time),
				DateUtils.format(System.currentTimeMillis())));
		// Reads back the id stored by startForResult; 0 is only the default for a missing extra.
		long productInfoId = getIntent().getLongExtra(PRODUCT_LIST, 0);
		@SuppressWarnings("unchecked")
		final Map<String, ShopCartItem> productInfo = (Map<String, ShopCartItem>) ZhiyueBundle
				.getInstance().peek(productInfoId);
		// Cart rows and totals are drawn before the buyer form is built.
		setProductInfo(productInfo);

		long fieldMetaListId = getIntent().getLongExtra(ORDER_FIELD, 0);
		@SuppressWarnings("unchecked")
		final List<OrderFieldMeta> fieldMetaList = (List<OrderFieldMeta>) ZhiyueBundle.getInstance().peek(
				fieldMetaListId);
		long userInfoId = getIntent().getLongExtra(USER_INFO, 0);
		@SuppressWarnings("unchecked")
		final Map<String, String> userInfo = (Map<String, String>) ZhiyueBundle.getInstance().peek(
				userInfoId);
		final OrderPreviewBuyerView buyerView = new OrderPreviewBuyerView(this, true, true,fieldMetaList);
		buyerView.initView(fieldMetaList, userInfo);
		findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Checks run in order: required fields first, then the mobile number, and
						// doPlace runs only when both pass.
						Set<String> unfinishField = buyerView
								.getUnfinishedFields();
						if (unfinishField.size() > 0) {
							notice(R.string.not_fill_required_field);
						} else if (!buyerView.checkIsMobileNumber()) {
							notice(R.string.order_mobile_number_invalid);
						} else {
							// Item id and revision are read from the Intent again at click time,
							// and the cart is the same map peeked in onCreate.
							TreeMap<String, String> userInput = buyerView.getUserInput();
							doPlace(getIntent().getStringExtra(
									ITEM_ID), getIntent().getStringExtra(
									ITEM_REV), productInfo, userInput);
						}
					}
				});

		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

					// 布局中其他区域，清除输入框焦点

					ViewUtils.hideSoftInputMode(view, getApplicationContext(), true);
				}

				// Returning false leaves the touch unconsumed, so taps still reach the views under
				// the body.
				return false;
			}
		});

	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Builds productData keyed by product id with the count as a decimal string; for example, an
	 * entry for product "p1" with count 3 becomes "p1" -> "3". Entries sharing a product id keep
	 * only the last count, and the TreeMap sorts keys by id.
	 */
	private void doPlace(String itemId, String rev,
			final Map<String, ShopCartItem> productInfo,
			Map<String, String> userInfo) {

		TreeMap<String, String> productData = new TreeMap<String, String>();
		Iterator<Map.Entry<String, ShopCartItem>> it = productInfo.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, ShopCartItem> entry = it.next();
			OrderProductMeta orderProductMeta = entry.getValue()
					.getOrderProductMeta();
			Integer count = entry.getValue().getProductCount();
			productData.put(orderProductMeta.getId(), count.toString());
		}

		// A new task is built for each placement from the application's model.
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());
		orderAsyncTask.placeOrder(itemId, rev, userInfo, productData,
				new OrderAsyncTask.OrderOrderCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						// Confirm stays disabled while the order is placed, so it is placed once.
						findViewById(R.id.btn_confirm).setEnabled(false);
					}

					@Override
					public void handle(Exception e, OrderOrderMeta message) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (e == null) {
							notice(R.string.order_place_success);
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							notice(getString(R.string.order_place_failed) + ":"
									+ e.getMessage());
							findViewById(R.id.btn_confirm).setEnabled(true);
						}
					}

				});

	}

	/**
	 * Adds one row per entry and sums quantities and quantity times price; for example, 2 at 12.5
	 * plus 1 at 3.0 gives count 3 and amount 28.0, shown through %.2f as "28.00". An empty map
	 * shows 0 and "0.00".
	 */
	private void setProductInfo(Map<String, ShopCartItem> productInfo) {
		Integer count = 0;
		Double amount = new Double(0.00);
		Iterator<Map.Entry<String, ShopCartItem>> it = productInfo.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, ShopCartItem> entry = it.next();
			insertProduct(entry.getValue().getOrderProductMeta(), entry
					.getValue().getProductCount());
			count += entry.getValue().getProductCount();
			amount += entry.getValue().getProductCount()
					* entry.getValue().getOrderProductMeta().getDoublePrice();
		}
		((TextView) findViewById(R.id.text_product_all_count)).setText(count
				.toString());
		((TextView) findViewById(R.id.text_product_amount)).setText(String
				.format(getString(R.string.order_shop_amount),
						String.format("%.2f", amount)));
	}

	/**
	 * Inflates one cart row and fills in name, price (after a currency sign) and count; the row is
	 * appended to lay_order_products.
	 */
	private void insertProduct(OrderProductMeta orderProductMeta,
			Integer count) {
		View view = getLayoutInflater().inflate(
				R.layout.order_product_place_confirm_item, null);
		((TextView) view.findViewById(R.id.text_product_name))
				.setText(orderProductMeta.getName());
		((TextView) view.findViewById(R.id.text_product_price))
				.setText("\uffe5 " + orderProductMeta.getPrice());
		((TextView) view.findViewById(R.id.text_product_count))
				.setText(count.toString());

		// A blank description hides the whole description block, not just its text.
		if (StringUtils.isBlank(orderProductMeta.getDesc())) {
			view.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);

		} else {
			view.findViewById(R.id.lay_product_desc).setVisibility(
					View.VISIBLE);
			((TextView) view.findViewById(R.id.text_product_desc))
					.setText(orderProductMeta.getDesc());
		}

		// Thumbnail size is 75 dp converted with the screen density, for example 150 px at density
		// 2.0, and the same value is used for width and height.
		int needWidth = (int) (75 * ((ZhiyueApplication) getApplication())
				.getDisplayMetrics().density);
		initImageView((ImageView) view.findViewById(R.id.product_small_img),
				orderProductMeta.getImageId(), needWidth, needWidth);

		// Only rows after the first get a 15 dp top margin, so spacing appears between rows and
		// not above the first one.
		if(((LinearLayout) findViewById(R.id.lay_order_products)).getChildCount() != 0){
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(0, dipToPixels(15),
					0, 0);
			view.setLayoutParams(layParams);
		}
		
		((LinearLayout) findViewById(R.id.lay_order_products)).addView(view);
	}

	/**
	 * applyDimension scales by density and the cast truncates; for example, 15 dip at density 1.5
	 * gives 22.5, returned as 22.
	 */
	private int dipToPixels(int dip) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * A blank image id skips the fetch, leaving the ImageView as inflated; otherwise a sized URL
	 * is loaded into it, and the callback does nothing further.
	 */
	private void initImageView(ImageView imageView, String imageId,
			int needWidth, int needHeight) {
		if (!StringUtils.isBlank(imageId)) {
			String url = ZhiyueUrl.genImageUrl(imageId, needWidth, needHeight);
			((ZhiyueApplication) getApplication())
					.createScopedImageFetcher().loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
						}
					});
		}
	}
}

/*
 * initView builds one row per product and records the product and its count control at the same
 * index of two parallel lists, which getShopCartProductInfo reads pair by pair. Each count change
 * goes to the single OnCartChangeListener, which OrderPreviewShopView uses to recompute its
 * totals. showProduct is static and also used by OrderPlacedDetailActivity. The ids it looks up
 * must therefore exist both in order_preview_product_item and in order_product_place_confirm_item.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The product list of an order item, one row per product added to lay_preview_products of the
 * activity's layout. With canEdit each row has a count control; the products counted above zero
 * make up the shop cart.
 */
public class OrderPreviewProductView {

	/**
	 * One cart entry: a product and how many of it are wanted.
	 */
	public static class ShopCartItem {
		OrderProductMeta orderProductMeta;
		/**
		 * The count read when the cart was built; later changes of the control do not update it.
		 */
		int productCount;

		public ShopCartItem(OrderProductMeta orderProductMeta, int productCount) {
			this.orderProductMeta = orderProductMeta;
			this.productCount = productCount;
		}

		public OrderProductMeta getOrderProductMeta() {
			return orderProductMeta;
		}

		public int getProductCount() {
			return productCount;
		}
	}

	/**
	 * Told whenever a product's count changes.
	 */
	public interface OnCartChangeListener {
		void onCartChange();
	}

	Activity activity;
	boolean needProduct;
	boolean canEdit;
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * products and countViews are parallel: entry i of one belongs to entry i of the other, and
	 * initView clears and fills them together.
	 */
	final List<OrderProductMeta> products = new ArrayList<OrderProductMeta>();
	final List<IncreaseDecreaseCountView> countViews = new ArrayList<IncreaseDecreaseCountView>();
	/**
	 * Only one listener is held; a second setOnCartChangeListener replaces the first.
	 */
	OnCartChangeListener onCartChangeListener;

	public OrderPreviewProductView(Activity activity, boolean needProduct, boolean canEdit) {
		this.activity = activity;
		this.needProduct = needProduct;
		this.canEdit = canEdit;
		// One fetcher per view, used for every product picture it shows.
		this.imageFetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
	}

	public void setOnCartChangeListener(OnCartChangeListener onCartChangeListener) {
		this.onCartChangeListener = onCartChangeListener;
	}

	public void initView(List<OrderProductMeta> productMetas) {
		LinearLayout layProducts = (LinearLayout) activity.findViewById(R.id.lay_preview_products);
		layProducts.removeAllViews();
		products.clear();
		countViews.clear();
		if (!needProduct) {
			layProducts.setVisibility(View.GONE);
			return;
		}
		layProducts.setVisibility(View.VISIBLE);
		if (productMetas == null) {
			return;
		}
		int needWidth = DensityUtil.dp2px(activity, 75);
		for (OrderProductMeta product : productMetas) {
			View row = activity.getLayoutInflater().inflate(R.layout.order_preview_product_item, layProducts, false);
			showProduct(row, product, imageFetcher, needWidth);
			IncreaseDecreaseCountView countView = (IncreaseDecreaseCountView) row.findViewById(R.id.count_manager);
			// Without canEdit the control is hidden but still kept in countViews, so
			// getShopCartProductInfo still reads its count.
			if (canEdit) {
				countView.setOnCountChangeListener(new IncreaseDecreaseCountView.OnCountChangeListener() {
					@Override
					public void onCountChange(int count) {
						// The field is read when the count changes, so a listener set after
						// initView still gets every change.
						if (onCartChangeListener != null) {
							onCartChangeListener.onCartChange();
						}
					}
				});
			} else {
				countView.setVisibility(View.GONE);
			}
			layProducts.addView(row);
			products.add(product);
			countViews.add(countView);
		}
	}

	/**
	 * Fills a product row (this view's or the placed order's): name, price, the description (its
	 * block hidden when blank) and, when the product has one, its picture as a needWidth square.
	 */
	static void showProduct(View row, OrderProductMeta product, ZhiyueScopedImageFetcher imageFetcher, int needWidth) {
		((TextView) row.findViewById(R.id.text_product_name)).setText(product.getName());
		((TextView) row.findViewById(R.id.text_product_price)).setText("\uffe5 " + product.getPrice());
		// The whole description block is hidden, not just emptied, so its surrounding layout goes
		// too.
		if (StringUtils.isBlank(product.getDesc())) {
			row.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);
		} else {
			((TextView) row.findViewById(R.id.text_product_desc)).setText(product.getDesc());
		}
		// Without an image id no load is started and the ImageView shows whatever the layout gives
		// it.
		if (StringUtils.isNotBlank(product.getImageId())) {
			imageFetcher.loadImage(product.getImageId(), needWidth, needWidth,
					(ImageView) row.findViewById(R.id.product_small_img));
		}
	}

	/**
	 * The products counted above zero, keyed by product id; empty when nothing is chosen.
	 */
	public TreeMap<String, ShopCartItem> getShopCartProductInfo() {
		TreeMap<String, ShopCartItem> cart = new TreeMap<String, ShopCartItem>();
		// Example: counts 0, 2 and 1 for products a, b and c give {b: 2, c: 1}.
		for (int i = 0; i < products.size(); i++) {
			int count = countViews.get(i).getCount();
			if (count > 0) {
				// Keyed by id in a TreeMap, so the cart is sorted by product id and two products
				// with the same id collapse into the later one.
				cart.put(products.get(i).getId(), new ShopCartItem(products.get(i), count));
			}
		}
		return cart;
	}
}

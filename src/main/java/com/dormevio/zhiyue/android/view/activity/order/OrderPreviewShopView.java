/*
 * initView installs showTotal as the product view's cart listener and runs it once, so the totals
 * are right before any count changes. No copy of the cart is kept; every change reads it fresh
 * from the product view. When the cart is shown, the confirm button block is hidden.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * The shop cart summary in lay_preview_shop of the activity's layout: how many products are
 * chosen and what they cost, kept up to date as the product view's counts change.
 */
public class OrderPreviewShopView {
	Activity activity;
	boolean needShopCart;
	OrderPreviewProductView productView;

	public OrderPreviewShopView(Activity activity, boolean needShopCart) {
		this.activity = activity;
		this.needShopCart = needShopCart;
	}

	/**
	 * Must run after productView.initView, because it sums that view's rows.
	 */
	public void initView(OrderPreviewProductView productView) {
		if (!needShopCart) {
			activity.findViewById(R.id.lay_preview_shop).setVisibility(View.GONE);
			return;
		}
		activity.findViewById(R.id.lay_preview_shop).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.lay_btn_confirm).setVisibility(View.GONE);
		this.productView = productView;
		productView.setOnCartChangeListener(new OrderPreviewProductView.OnCartChangeListener() {
			@Override
			public void onCartChange() {
				showTotal();
			}
		});
		showTotal();
	}

	private void showTotal() {
		int count = 0;
		double amount = 0;
		// Example: 2 of a product at 3.5 and 1 at 10 give count 3 and amount 17.00.
		for (OrderPreviewProductView.ShopCartItem item : productView.getShopCartProductInfo().values()) {
			count += item.getProductCount();
			// Prices are summed as doubles and only rounded to two decimals for display.
			amount += item.getProductCount() * item.getOrderProductMeta().getDoublePrice();
		}
		((TextView) activity.findViewById(R.id.text_shop_count)).setText(String.format(
				activity.getString(R.string.order_preview_shop_count), count));
		((TextView) activity.findViewById(R.id.text_shop_amount)).setText(String.format(
				activity.getString(R.string.order_shop_amount), String.format("%.2f", amount)));
	}
}

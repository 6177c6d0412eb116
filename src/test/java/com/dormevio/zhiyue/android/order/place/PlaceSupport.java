/*
 * Gives the placing tests their shared fixture: a seller account on its own api and an item
 * published with a fixed owner and two buyer fields. It also opens the placing preview as a
 * customer would, and offers helpers that fill buyer rows, click and read the last toast. Tests
 * call seller and publish first, sign the app in as they need, then open the preview.
 */
package com.dormevio.zhiyue.android.order.place;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared setup of the placing tests: a seller (another user than the app's) publishes through his own api.
 */
public abstract class PlaceSupport extends AppTestSupport {

	/**
	 * Rows are laid out in this order, so fill's first value goes to name and its second to tel.
	 */
	static final String FIELDS = "[{\"name\":\"name\",\"title\":\"姓名\"},{\"name\":\"tel\",\"title\":\"手机\"}]";

	ZhiyueApi seller() throws Exception {
		// A separate api instance, so the seller's login leaves the app model's user alone.
		ZhiyueApi seller = new ZhiyueApi();
		seller.login("店主");
		return seller;
	}

	OrderItemMeta publish(ZhiyueApi seller, String type, String title, String products) throws Exception {
		// The owner is always 老王 with phone 13900000000, and products is a comma-separated id
		// list, or empty for a reservation.
		return seller.orderSimpleCreate(type, "老王", "13900000000", "", "", "中山路1号", "九点开门", FIELDS, title,
				"说明", "", products, "");
	}

	/** Opens the placing preview as a customer does, from another screen through the factory. */
	OrderPlacePreviewActivity openPreview(String itemId, String type) throws Exception {
		// A plain activity acts as the caller so the factory picks the preview class; the intent
		// it starts is then built into the real screen.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		OrderPreviewActivityFactory.start(from, itemId, type);
		Intent intent = shadowOf(from).getNextStartedActivity();
		final OrderPlacePreviewActivity preview = Robolectric.buildActivity(OrderPlacePreviewActivity.class, intent)
				.setup().get();
		// Opening is done when loading ends and either the title is filled or a dialog is up; the
		// dialog covers an item that no longer exists.
		waitFor(() -> preview.findViewById(R.id.header_progress).getVisibility() == View.GONE
				&& (((TextView) preview.findViewById(R.id.text_order_item_title)).length() > 0
						|| ShadowDialog.getLatestDialog() != null));
		return preview;
	}

	static void fill(Activity activity, String... values) {
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.lay_preview_buyer);
		// Values fill rows by position, and rows beyond the given values keep their text.
		for (int i = 0; i < values.length; i++) {
			((EditText) rows.getChildAt(i).findViewById(R.id.edit_field_value)).setText(values[i]);
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs work the click posted, such as toasts and started screens,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

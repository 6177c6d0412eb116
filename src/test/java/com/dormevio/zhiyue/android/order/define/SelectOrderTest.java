/*
 * Covers the item chooser and the preview that hands a chosen item back, both started for a
 * result. The chooser is opened twice from the same intent, once to pick and once to back out. The
 * result code and ITEM_ID extra that each screen sets are read through Robolectric's shadow.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderSelectActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderSelectPreviewActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap returns the item id, back returns cancelled, the last row creates one; the preview returns the id. */
@RunWith(RobolectricTestRunner.class)
public class SelectOrderTest extends DefineTestBase {

	@Test
	public void selectReturnsTheItem() throws Exception {
		signIn();
		String id = seedItem("单C").getItemId();
		Intent select = startedBy(OrderSelectActivity.class, host -> OrderSelectActivity.startForResult(host, "1", "预约", 9));
		OrderSelectActivity chooser = open(OrderSelectActivity.class, select);
		ListView rows = ((LoadMoreListView) chooser.findViewById(R.id.list_order)).getRefreshableView();
		waitRows(rows, 2); // the item and the create row
		// This tap only checks that the create row starts the edit screen; the result checked
		// below comes from the later tap on the item row.
		rows.getChildAt(1).performClick();
		started(chooser, OrderDetailEditActivity.class);
		rows.getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(id, shadowOf(chooser).getResultIntent().getStringExtra(OrderSelectActivity.ITEM_ID));

		// The chooser is reopened from the same intent, and its back button is taken as the first
		// child of the header title's parent.
		OrderSelectActivity back = open(OrderSelectActivity.class, select);
		((ViewGroup) back.findViewById(R.id.text_header_title).getParent()).getChildAt(0).performClick(); // header back
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

		OrderSelectPreviewActivity preview = open(OrderSelectPreviewActivity.class, startedBy(OrderSelectPreviewActivity.class,
				host -> OrderPreviewActivityFactory.startForTougao(host, "1", id, 9)));
		assertEquals("删除订单", text(preview, R.id.btn_delete));
		// Tapping delete sets RESULT_OK with the item's id under ITEM_ID, leaving the caller to
		// act on it.
		preview.findViewById(R.id.btn_delete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertEquals(id, shadowOf(preview).getResultIntent().getStringExtra(OrderSelectPreviewActivity.ITEM_ID));
	}
}

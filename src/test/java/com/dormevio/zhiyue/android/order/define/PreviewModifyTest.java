/*
 * Drives the edit round trip for an existing item. A signed-in user uploads a picture and creates
 * an item with clip "102" through the api, then walks the list preview, the edit screen and the
 * save preview. Each screen is opened from the intent the one before it started. Results are then
 * handed back up the same chain, and the item is read back from the api to check what the save
 * wrote.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The item fetched and shown -> modify -> the edit screen filled in, clip locked -> preview -> saved. */
@RunWith(RobolectricTestRunner.class)
public class PreviewModifyTest extends DefineTestBase {

	@Test
	public void itemIsModified() throws Exception {
		signIn();
		// The id the upload returns is what the item stores, and it is checked unchanged after the
		// save.
		String image = model().getApi().uploadImage(png(File.createTempFile("item", ".png"), 20, 20).getPath());
		String id = model().getApi().orderSimpleCreate("1", "王老板", "13800000000", "", "", "", "",
				"[{\"name\":\"tel\",\"title\":\"手机\"}]", "单A", "内容A", image, "", "102").getItemId();
		Intent show = startedBy(OrderListPreviewActivity.class,
				host -> OrderPreviewActivityFactory.startForList(host, "1", "预约", id, 1));
		OrderListPreviewActivity item = open(OrderListPreviewActivity.class, show);
		waitFor(() -> "单A".equals(text(item, R.id.text_order_item_title)));
		item.findViewById(R.id.btn_confirm).performClick();

		Intent modify = started(item, OrderDetailEditActivity.class);
		OrderDetailEditActivity edit = open(OrderDetailEditActivity.class, modify);
		ListView fields = (ListView) edit.findViewById(R.id.list_order_fields);
		// The screen fills its six field rows and the title only after loading the item, so both
		// must arrive before the checks.
		waitFor(() -> fields.getChildCount() == 6 && "单A".equals(text(edit, R.id.text_order_item_name)));
		assertFalse(((CheckBox) fields.getChildAt(0)).isChecked());
		assertTrue(((CheckBox) fields.getChildAt(1)).isChecked());
		// The clip chosen at creation cannot be changed on this screen.
		assertFalse(edit.findViewById(R.id.post_clip).isEnabled());
		assertEquals("13800000000", text(edit, R.id.text_owner_phone));
		waitFor(() -> edit.findViewById(R.id.btn_add_img).getVisibility() == View.INVISIBLE); // its picture is in
		setText(edit, R.id.text_order_item_name, "单A改");
		edit.findViewById(R.id.btn_next).performClick();

		Intent next = started(edit, OrderPreviewActivity.class);
		OrderPreviewActivity preview = open(OrderPreviewActivity.class, next);
		assertEquals("保存", text(preview, R.id.btn_confirm));
		waitFor(() -> "单A改".equals(text(preview, R.id.text_order_item_title)));
		preview.findViewById(R.id.btn_confirm).performClick();
		waitFor(preview::isFinishing);
		// Results go back in the order the screens were stacked: preview to edit, then edit to the
		// list preview, which only then closes.
		passBack(preview, edit, next);
		passBack(edit, item, modify);
		assertTrue(item.isFinishing());

		OrderItemMeta stored = model().getApi().getOrderItem(id);
		assertEquals("单A改", stored.getTitle());
		// One save moves the stored revision to "2", while the picture and the clip stay as
		// created.
		assertEquals("2", stored.getRev());
		assertEquals(image, stored.getImageId());
		assertEquals("102", stored.getClipId());
	}
}

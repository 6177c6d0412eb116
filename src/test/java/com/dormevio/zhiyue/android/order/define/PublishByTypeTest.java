/*
 * Opens the publish screen, which lists one "new ..." row per item type, and checks that a tap on
 * the second type opens the edit screen titled for that type.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The types shown as "new ..."; a tap opens the edit screen for that type. */
@RunWith(RobolectricTestRunner.class)
public class PublishByTypeTest extends DefineTestBase {

	@Test
	public void typeOpensItsEditScreen() throws Exception {
		signIn();
		OrderPublishActivity publish = open(OrderPublishActivity.class,
				startedBy(OrderPublishActivity.class, OrderPublishActivity::start));
		ListView list = (ListView) publish.findViewById(R.id.list_type);
		// Both type rows must be laid out first, because getChildAt returns null for a row not yet
		// created.
		waitRows(list, 2);
		assertEquals("新建预约", text(list.getChildAt(0), R.id.text_type_name));
		list.getChildAt(1).performClick();
		OrderDetailEditActivity edit = open(OrderDetailEditActivity.class, started(publish, OrderDetailEditActivity.class));
		assertEquals("新建商品", text(edit, R.id.text_header_title));
	}
}

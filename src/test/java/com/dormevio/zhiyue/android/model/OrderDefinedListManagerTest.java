/*
 * Drives one item-list manager, logged in as the owner, through its whole cache life on type "1"
 * with pages of 2. Three items are created, the first page is loaded and then served again from
 * the cache, and one more page is fetched until the cursor runs out. An item is then added,
 * updated and removed, and the cache is cleared. Every step works on the same cached list, so the
 * order of calls matters: each assertion counts on the items and cursor the earlier steps left
 * behind.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.manager.OrderDefinedListManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner's items cached per type, paged by the cursor, added, updated, removed and found. */
@RunWith(RobolectricTestRunner.class)
public class OrderDefinedListManagerTest extends AppTestSupport {

	@Test
	public void cachePerTypeWithCursorAndEdits() throws Exception {
		ZhiyueApi api = app().getZhiyueModel().getApi();
		api.login("店主");
		OrderDefinedListManager manager = new OrderDefinedListManager(api);
		// Only the first item's id is kept, because it is the one later found, updated and
		// removed.
		String oldest = create(manager, "单1").getItemId();
		create(manager, "单2");
		create(manager, "单3");

		// Newest first: of three items, a page of 2 holds 单3 and 单2, and the long cursor 2 points
		// at the third.
		OrderItemMetas cached = manager.loadNew("1", "2");
		assertEquals("单3", cached.get(0).getTitle());
		assertEquals(2, cached.getLongNext());
		assertSame(cached, manager.loadNew("1", "2")); // from the cache
		// Type "2" has no items, so its first page is empty.
		assertEquals(0, manager.loadNew("2", "2").size());
		assertNull(manager.getItems("2")); // an empty page is not cached

		// The second page brings only 单1, so 1 is returned, the cached list grows from 2 to 3, and
		// the cursor becomes "-1".
		assertEquals(1, manager.loadMore("1", cached, "2"));
		assertEquals(3, cached.size());
		assertEquals("-1", cached.getNext());
		assertEquals(0, manager.loadMore("1", cached, "2")); // the cursor says there is no more

		OrderItemMeta created = manager.submitNewSimpleItem("1", "王", "13800000000", "", "", "", "", "[]", "单4", "", "",
				"", "");
		assertSame(created, manager.getItems("1").get(0)); // added first, the cursor kept
		assertEquals("-1", manager.getItems("1").getNext());

		// The item is taken before the update so the assertions below can show that this same
		// object was changed.
		OrderItemMeta found = manager.findOrderItem("1", oldest);
		manager.submitUpdateSimpleItem("1", "王", "13800000000", "", "", "", "", "[]", "单1改", "", oldest, "", "", "");
		assertEquals("单1改", found.getTitle()); // updated in place
		assertEquals("2", found.getRev());
		// Searching under another type doesn't find the item.
		assertNull(manager.findOrderItem("2", oldest));

		manager.removeItem("1", oldest);
		assertNull(manager.findOrderItem("1", oldest));
		// Removing also reaches the server, where the item now reports status -1.
		assertEquals(-1, api.getOrderItem(oldest).getStatus());
		manager.clear("1");
		assertNull(manager.getItems("1"));

		OrderItemMetas emptyFirst = new OrderItemMetas(null); // a first page with no items but a cursor
		emptyFirst.setNext("1");
		// With an empty first page, loadMore follows the cursor "1", and the page of 2 it gets
		// becomes the cached list for type "1".
		assertEquals(2, manager.loadMore("1", emptyFirst, "2"));
		assertEquals(2, manager.getItems("1").size());
	}

	/**
	 * Creates an item of type "1" for the logged-in owner; the contact fields are fixed and only
	 * the title varies.
	 */
	static OrderItemMeta create(OrderDefinedListManager manager, String title) throws Exception {
		return manager.submitNewSimpleItem("1", "王", "13800000000", "", "", "", "", "[]", title, "", "", "", "");
	}
}

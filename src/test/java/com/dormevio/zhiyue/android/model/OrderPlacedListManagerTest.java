/*
 * Checks the manager of placed orders against one order item on which the buyer has placed three
 * orders before each test. Built with one argument, the manager keeps nothing and every load goes
 * to the server. Built with false, it caches pages per type, appends later pages into the cached
 * list, and applies confirmations and new orders to it. As the tests use them, type "1" lists the
 * buyer's own orders and type "0" those the seller received. The last test shows server refusals
 * arriving as HttpException, with the cache left as it was.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.manager.OrderPlacedListManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;

import org.apache.http.HttpException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The placed-order manager in its remote-only and cached modes, placing and confirming (pages of 2).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPlacedListManagerTest extends AppTestSupport {

	/**
	 * The buyer's form data as a JSON object; a placed order carries it back, as the name check
	 * shows.
	 */
	static final String INFO = "{\"name\":\"张三\",\"tel\":\"13800000000\"}";
	ZhiyueApi seller;
	ZhiyueApi buyer;
	OrderItemMeta item;

	/**
	 * Each user gets an api instance of their own, so the seller's and buyer's logins stay apart.
	 */
	static ZhiyueApi user(String name) throws Exception {
		ZhiyueApi api = new ZhiyueApi();
		api.login(name);
		return api;
	}

	@Before
	public void threeOrders() throws Exception {
		seller = user("店主");
		buyer = user("张三");
		item = seller.orderSimpleCreate("1", "老王", "13900000000", "", "", "", "", "[]", "周末包场", "", "", "", "");
		for (int i = 0; i < 3; i++) {
			buyer.orderPlace(item.getItemId(), INFO, item.getRev(), "", "");
		}
	}

	@Test
	public void remoteOnlyAlwaysAsksTheServer() throws Exception {
		OrderPlacedListManager manager = new OrderPlacedListManager(buyer);
		OrderOrderMetas first = manager.loadNew("1", "2");
		assertEquals(2, first.size());
		assertEquals("2", first.getNext());
		// In remote-only mode, loadMore still appends into the list it is given and returns that
		// same list; 3 orders in pages of 2 leave the cursor at -1.
		assertSame(first, manager.loadMore("1", first, "2"));
		assertEquals(3, first.size());
		assertEquals(-1, first.getLongNext());

		OrderOrderMeta placed = manager.placeOrder(item.getItemId(), INFO, item.getRev(), "", "");
		assertEquals("张三", placed.getData().get("name"));
		// Nothing was cached, so the new order is seen only by asking the server again, where it
		// comes first.
		assertNull(manager.getItems("1"));
		assertNull(manager.findOrder("1", placed.getOrderId()));
		assertEquals(placed.getOrderId(), manager.loadNew("1", "2").getItems().get(0).getOrderId());
	}

	@Test
	public void cachedModeKeepsPagesAndUpdatesThemInPlace() throws Exception {
		OrderPlacedListManager manager = new OrderPlacedListManager(seller, false);
		OrderOrderMetas received = manager.loadNew("0", "2");
		// In cached mode, loadMore returns just the new page (1 order), while the cached list now
		// holds all 3.
		OrderOrderMetas page = manager.loadMore("0", received, "2");
		assertEquals(1, page.size());
		assertEquals(3, manager.getItems("0").size());
		// With the cursor used up there is no page at all, so the result is null rather than an
		// empty list.
		assertNull(manager.loadMore("0", manager.getItems("0"), "2"));

		buyer.orderPlace(item.getItemId(), INFO, item.getRev(), "", "");
		// loadNew answers from the cache: the fourth order placed meanwhile isn't seen, and the 3
		// cached orders come back.
		assertEquals(3, manager.loadNew("0", "2").size());
		OrderOrderMeta first = received.getItems().get(0);
		// Confirming returns status 1 from the server and sets the same status on the cached copy,
		// which is then found by id.
		assertEquals(1, manager.confirmOrder(first.getOrderId()).getStatus());
		assertEquals(1, manager.findOrder("0", first.getOrderId()).getStatus());
		manager.clear();
		OrderOrderMetas emptyFirst = new OrderOrderMetas(null); // a first page with no orders but a cursor
		emptyFirst.setNext("2");
		// With an empty first page, loadMore follows the cursor "2", and its page of 2 orders out
		// of the 4 becomes the cached list.
		assertEquals(2, manager.loadMore("0", emptyFirst, "2").size());
		assertEquals(2, manager.getItems("0").size());
		manager.clear();
		// After clear, loadNew goes to the server again and caches a fresh first page of 2.
		assertEquals(2, manager.loadNew("0", "2").size());

		OrderPlacedListManager buyers = new OrderPlacedListManager(buyer, false);
		OrderOrderMeta placed = buyers.placeOrder(item.getItemId(), INFO, item.getRev(), "", "");
		// Placing in cached mode starts a cached list for type "1" that holds the new order, with
		// its cursor marked -1.
		assertEquals(-1, buyers.getItems("1").getLongNext());
		assertSame(placed, buyers.findOrder("1", placed.getOrderId()));
	}

	@Test
	public void serverRefusalsReachTheCaller() throws Exception {
		OrderPlacedListManager manager = new OrderPlacedListManager(buyer, false);
		String orderId = manager.loadNew("1", "2").getItems().get(0).getOrderId();
		try {
			// The buyer's confirm is refused, and the cached status stays at 0.
			manager.confirmOrder(orderId);
			fail();
		} catch (HttpException e) {
			assertEquals(0, manager.findOrder("1", orderId).getStatus());
		}
		try {
			// A stale revision "0" is refused, and the message names the change.
			manager.placeOrder(item.getItemId(), INFO, "0", "", "");
			fail();
		} catch (HttpException e) {
			assertTrue(e.getMessage().contains("已修改"));
		}
		// Neither refusal touched the cached first page of 2.
		assertEquals(2, manager.getItems("1").size());
	}
}

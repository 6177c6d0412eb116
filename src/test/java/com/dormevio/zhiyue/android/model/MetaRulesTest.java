/*
 * Checks how order metas come out of JSON and the accessors built on them. This covers an order
 * item with fields, products, owner, clip and an embedded data string, and the next cursor of a
 * paged list. It also covers a product's price and the handle store in ZhiyueBundle.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.junit.Test;

/** The order metas as mapped from the server's JSON, and the rules the screens read them by. */
public class MetaRulesTest {

	/**
	 * Written with single quotes for readability and turned into JSON by replacing each one with a
	 * double quote. The data value is itself a JSON object encoded as a string, which is why its
	 * quotes are escaped.
	 */
	static final String ITEM = "{'itemId':'7','type':'2','title':'水果','status':0,'rev':'3','createTime':5,'extra':1,"
			+ "'fields':[{'name':'tel','title':'手机'}],'products':[{'id':'4','itemId':'7','name':'梨','price':'12.50'}],"
			+ "'owner':{'user':{'id':'2','name':'店主','anonymous':false},'name':'王','tel':'138'},"
			+ "'clip':{'id':'101','name':'本地新闻'},'data':'{\\\"name\\\":\\\"张三\\\"}'}";

	@Test
	public void itemMetaMapsAndReadsItsData() throws Exception {
		// The replace works only because no value contains a literal single quote.
		OrderItemMeta item = JsonParser.getValue(ITEM.replace('\'', '"'), OrderItemMeta.class);
		assertEquals("7", item.getItemId());
		assertEquals("3", item.getRev());
		assertEquals(5, item.getCreateTime());
		// size and get read the item's fields list, which holds one entry here.
		assertEquals(1, item.size());
		assertEquals("手机", item.get(0).getTitle());
		assertEquals("2", item.getOwner().getUser().getUserId());
		assertEquals("101", item.getClipId());
		assertEquals("本地新闻", item.getClipName());
		// The price arrives as the string "12.50" and parses to 12.5.
		assertEquals(12.5, item.getProducts().get(0).getDoublePrice(), 0);
		// The data string is parsed into a map when read.
		assertEquals("张三", item.getDataMap().get("name"));

		// An item built from null gives an empty clip id and an empty data map instead of failing.
		OrderItemMeta bare = new OrderItemMeta(null); // no clip, no data, a bad data string
		assertEquals("", bare.getClipId());
		assertTrue(bare.getDataMap().isEmpty());
		// Data that is not valid JSON also gives an empty map.
		OrderItemMeta bad = JsonParser.getValue("{\"data\":\"{oops\"}", OrderItemMeta.class);
		assertTrue(bad.getDataMap().isEmpty());
	}

	@Test
	public void cursorAndPriceRules() throws Exception {
		OrderItemMetas page = JsonParser.getValue("{\"items\":[{\"itemId\":\"1\"}],\"next\":\"25\",\"total\":\"26\"}",
				OrderItemMetas.class);
		assertEquals(1, page.size());
		// next arrives as the string "25" and reads as 25, while "-1", null and a non-number all
		// read as -1.
		assertEquals(25, page.getLongNext());
		page.setNext("-1");
		assertEquals(-1, page.getLongNext());
		page.setNext(null);
		assertEquals(-1, page.getLongNext());
		page.setNext("abc");
		assertEquals(-1, page.getLongNext());

		// A price that is not a number makes getDoublePrice throw NumberFormatException instead of
		// returning a default.
		OrderProductMeta product = JsonParser.getValue("{\"price\":\"x\"}", OrderProductMeta.class);
		try {
			product.getDoublePrice();
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void bundleHandles() {
		ZhiyueBundle bundle = ZhiyueBundle.getInstance();
		Object first = new Object();
		long a = bundle.put(first);
		long b = bundle.put(new Object());
		assertNotEquals(a, b);
		assertTrue(a != 0 && a != -1 && b != 0 && b != -1);
		assertSame(first, bundle.peek(a));
		assertSame(first, bundle.peek(a)); // peek leaves it in place
		// A handle that was never handed out gives null.
		assertNull(bundle.peek(Long.MAX_VALUE));
	}
}

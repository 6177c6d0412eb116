/*
 * Wraps one page of orders together with a total and a next-page cursor, giving indexed access to
 * the items and the cursor as text or as a number.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

public class OrderItemMetas {

    String next;
    String total;
    List<OrderItemMeta> items;

    public OrderItemMetas() {
    }

    public OrderItemMetas(List<OrderItemMeta> orderItems) {
        this.items = orderItems != null ? orderItems : new ArrayList<OrderItemMeta>(0);
    }

    public int size() {
        return items.size();
    }

    public OrderItemMeta get(int i) {
        return items.get(i);
    }

    public List<OrderItemMeta> getItems() {
        return items;
    }

    public String getTotal() {
        return total;
    }

    public String getNext() {
        return next;
    }

    /**
     * Returns the cursor as a number, or -1 when next is null or not a whole number; for example
     * "42" gives 42 and "end" gives -1.
     */
    public long getLongNext() {
        long cursor = -1;
        try {
            cursor = Long.valueOf(next);
        } catch (NumberFormatException e) {
        }
        return cursor;
    }

    public void setNext(String next) {
        this.next = next;
    }
}

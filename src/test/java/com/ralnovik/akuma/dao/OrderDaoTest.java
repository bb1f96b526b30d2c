/*
 * Checks OrderDao against the encrypted database: empty lookups, three inserts read back, and
 * completion by row id and by order id. Rows "b" and "c" are completed in the two different ways,
 * so only "a" stays pending.
 */
package com.ralnovik.akuma.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralnovik.akuma.OrderDto;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderDaoTest {

    private static OrderDto order(String orderId) {
        OrderDto dto = new OrderDto();
        dto.orderID = orderId;
        dto.singnedData = "data-" + orderId;
        dto.signature = "sig-" + orderId;
        return dto;
    }

    @Test
    public void ordersRoundTripAndComplete() {
        Context ctx = RuntimeEnvironment.getApplication();
        OrderDao dao = new OrderDao();
        // An empty table gives null from both queries, not an empty list.
        assertNull(dao.getOrderAll(ctx));
        assertNull(dao.getUncompletedOrder(ctx));

        dao.insertOrder(ctx, order("a"));
        dao.insertOrder(ctx, order("b"));
        dao.insertOrder(ctx, order("c"));

        ArrayList<OrderDto> all = dao.getOrderAll(ctx);
        assertEquals(3, all.size());
        OrderDto b = dao.getOrderWithOrderID(ctx, "b").get(0);
        // getOrderAll returns rows in insertion order, so the second row is "b".
        assertEquals(all.get(1).id, b.id);
        assertEquals("data-b", b.singnedData);
        assertEquals("sig-b", b.signature);
        assertEquals(0, b.completionFlg);
        // An unknown order id also gives null.
        assertNull(dao.getOrderWithOrderID(ctx, "x"));

        dao.updateOrderComplete(ctx, b.id);
        // The String overload completes by order id, the int overload by the row's key.
        dao.updateOrderComplete(ctx, "c");
        ArrayList<OrderDto> pending = dao.getUncompletedOrder(ctx);
        assertEquals(1, pending.size());
        assertEquals("a", pending.get(0).orderID);
        assertEquals(1, dao.getOrderWithOrderID(ctx, "c").get(0).completionFlg);
    }
}

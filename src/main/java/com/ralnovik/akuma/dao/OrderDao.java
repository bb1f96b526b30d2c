/*
 * Stores and reads order records in the "orders" table of a SQLCipher database reached through
 * DBHelper. Each method builds its own DBHelper, passing true for the insert and updates and false
 * for the queries, runs one statement and calls cleanup in finally. An order is inserted with
 * completion_flg 0 and later set to 1 by either update method, by row _id or by order_id;
 * getUncompletedOrder returns the rows still at 0. Exceptions are logged and not rethrown, so
 * callers cannot tell a failed write from a successful one.
 */
package com.ralnovik.akuma.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralnovik.akuma.OrderDto;
import com.ralnovik.akuma.helper.DBHelper;
import com.ralnovik.akuma.util.Logger;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteStatement;

public class OrderDao {
    public static final String TABLE_NAME = "orders";
    private static final String TAG = OrderDao.class.getSimpleName();
    /**
     * The read methods take cursor values by position 0 to 4 in this order, and the selections use
     * COLUMNS[1] and COLUMNS[4], so reordering this array changes which column each field and
     * filter uses.
     */
    public static String[] COLUMNS = {"_id", "order_id", "singnedData", "signature", "completion_flg"};

    public void insertOrder(Context ctx, OrderDto dto) {
        DBHelper helper = null;
        try {
            helper = new DBHelper(ctx, true);
            // The insert runs in a transaction: setTransactionSuccessful is reached only if
            // executeInsert returns normally, so the endTransaction in finally commits on success
            // and rolls back otherwise.
            helper.db.beginTransaction();
            SQLiteStatement insert = helper.db.compileStatement("insert into orders(order_id,singnedData, signature, completion_flg) values (?,?, ?, ?)");
            insert.bindString(1, dto.orderID);
            insert.bindString(2, dto.singnedData);
            insert.bindString(3, dto.signature);
            // Every new order starts with completion_flg 0, which is what getUncompletedOrder
            // filters on.
            insert.bindLong(4, 0L);
            insert.executeInsert();
            helper.db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e != null) {
                Log.e(getClass().getName(), e.getMessage());
            }
        } finally {
            helper.db.endTransaction();
            if (helper != null) {
                helper.cleanup();
            }
        }
    }

    /**
     * Sets completion_flg to 1 on the row whose primary key matches; an _id with no row updates
     * nothing and logs nothing.
     */
    public void updateOrderComplete(Context ctx, int _id) {
        DBHelper helper = null;
        try {
            helper = new DBHelper(ctx, true);
            helper.db.beginTransaction();
            SQLiteStatement update = helper.db.compileStatement("update orders set completion_flg = ? where _id = ?");
            update.bindLong(1, 1L);
            update.bindLong(2, _id);
            update.execute();
            helper.db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e != null) {
                Log.e(getClass().getName(), e.getMessage());
                e.printStackTrace();
            }
        } finally {
            helper.db.endTransaction();
            if (helper != null) {
                helper.cleanup();
            }
        }
    }

    /**
     * Sets completion_flg to 1 on every row whose order_id equals the argument, so duplicated
     * order IDs are all marked together.
     */
    public void updateOrderComplete(Context ctx, String orderId) {
        DBHelper helper = null;
        try {
            helper = new DBHelper(ctx, true);
            helper.db.beginTransaction();
            SQLiteStatement update = helper.db.compileStatement("update orders set completion_flg = ? where order_id = ?");
            update.bindLong(1, 1L);
            update.bindString(2, orderId);
            update.execute();
            helper.db.setTransactionSuccessful();
        } catch (Exception e) {
            if (e != null) {
                Log.e(getClass().getName(), e.getMessage());
                e.printStackTrace();
            }
        } finally {
            helper.db.endTransaction();
            if (helper != null) {
                helper.cleanup();
            }
        }
    }

    /**
     * Returns all rows as OrderDto objects, or null rather than an empty list when the table has
     * no rows or the query throws.
     */
    public ArrayList<OrderDto> getOrderAll(Context ctx) {
        Logger.d("---------- getOrderAll -------", "getOrderAll");
        ArrayList<OrderDto> list = null;
        Cursor cursor = null;
        DBHelper helper = null;
        try {
            helper = new DBHelper(ctx, false);
            cursor = helper.db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                // The cursor is moved to the first row once and then advanced after each row is
                // copied, so the loop reads exactly getCount rows in cursor order.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    OrderDto orderDto = new OrderDto();
                    orderDto.id = cursor.getInt(0);
                    orderDto.orderID = cursor.getString(1);
                    orderDto.singnedData = cursor.getString(2);
                    orderDto.signature = cursor.getString(3);
                    orderDto.completionFlg = cursor.getInt(4);
                    list.add(orderDto);
                    cursor.moveToNext();
                    String localLog = "id:" + orderDto.id + ",orderId:" + orderDto.singnedData + ", productId:" + orderDto.signature + ", completionFlg:" + orderDto.completionFlg;
                    Logger.d("------------- all data !!! ---------", localLog);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.cleanup();
            }
        }
        return list;
    }

    /**
     * Returns the rows whose order_id equals orderID, passed as a bound selection argument, or
     * null when none match or the query fails.
     */
    public ArrayList<OrderDto> getOrderWithOrderID(Context ctx, String orderID) {
        Logger.d("---------- getOrderAll -------", "getOrderAll");
        ArrayList<OrderDto> list = null;
        Cursor cursor = null;
        DBHelper helper = null;
        try {
            helper = new DBHelper(ctx, false);
            cursor = helper.db.query(TABLE_NAME, COLUMNS, COLUMNS[1] + " = ? ", new String[]{orderID}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    OrderDto orderDto = new OrderDto();
                    orderDto.id = cursor.getInt(0);
                    orderDto.orderID = cursor.getString(1);
                    orderDto.singnedData = cursor.getString(2);
                    orderDto.signature = cursor.getString(3);
                    orderDto.completionFlg = cursor.getInt(4);
                    list.add(orderDto);
                    cursor.moveToNext();
                    String localLog = "id:" + orderDto.id + ",orderId:" + orderDto.singnedData + ", productId:" + orderDto.signature + ", completionFlg:" + orderDto.completionFlg;
                    Logger.d("------------- all data !!! ---------", localLog);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.cleanup();
            }
        }
        return list;
    }

    /**
     * Collects only orders not yet marked complete; returns null, not an empty list, when every
     * order is complete or the table is empty.
     */
    public ArrayList<OrderDto> getUncompletedOrder(Context ctx) {
        ArrayList<OrderDto> list = null;
        Cursor cursor = null;
        DBHelper helper = null;
        try {
            helper = new DBHelper(ctx, false);
            // completion_flg = 0 marks orders not yet completed
            cursor = helper.db.query(TABLE_NAME, COLUMNS, COLUMNS[4] + " = ? ", new String[]{"0"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    OrderDto orderDto = new OrderDto();
                    orderDto.id = cursor.getInt(0);
                    orderDto.orderID = cursor.getString(1);
                    orderDto.singnedData = cursor.getString(2);
                    orderDto.signature = cursor.getString(3);
                    orderDto.completionFlg = cursor.getInt(4);
                    list.add(orderDto);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.cleanup();
            }
        }
        // Callers must check for null before iterating the result.
        return list;
    }
}

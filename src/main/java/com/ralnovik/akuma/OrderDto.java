/*
 * One row of the orders table, holding signed purchase data until the server accepts it.
 */
package com.ralnovik.akuma;

/**
 * 注文情報（orders テーブルの 1 行）
 */
public class OrderDto {
    public int id = 0;
    public String orderID;
    public String singnedData;
    public String signature;
    /** 0:未完了 1:完了 */
    public int completionFlg = 0;
}

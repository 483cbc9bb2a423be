/*
 * Read-only record of one commission earned. It holds the amount, the goods name and image, the
 * order time and a status code.
 */
package com.zenvolio.app.module.shopping.bean;

/**
 * A commission bill for one sold goods item.
 */
public class CommissionBill {

    private double commission;
    private String goodsName;
    private String image;
    /**
     * Unlike BonusBill's nullable sendTime, this is a primitive long, so it can never be null.
     */
    private long orderTime;
    private int status;

    public double getCommission() {
        return commission;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getImage() {
        return image;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getStatus() {
        return status;
    }
}

package com.zenvolio.app.module.shopping.bean;

import java.io.Serializable;

/**
 * One goods line of an order. property is the chosen specification as a JSON object string.
 */
public class GoodsSerial implements Serializable {

    private long goodsId;
    private String goodsName;
    private String image;
    private int num;
    private double realPrice;
    private double depositPrice;
    private String property;

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getImage() {
        return image;
    }

    public int getNum() {
        return num;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public double getDepositPrice() {
        return depositPrice;
    }

    public String getProperty() {
        return property;
    }
}

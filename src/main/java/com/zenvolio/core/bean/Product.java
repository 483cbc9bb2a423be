/*
 * Holds a shop product: catalog fields set by the nine-argument constructor or by parsing, plus
 * collect and auction fields with setters. Price fields are boxed Floats and can be null, while
 * expressMoney is a primitive float. The customer has only a getter.
 */
package com.zenvolio.core.bean;

import java.util.List;

/**
 * A product of the shop API; the auction fields are filled in locally for auction lists.
 */
public class Product {
    private String pid;
    private String productImg;
    private String title;
    private int sales;
    private String describe;
    /**
     * The original, sales and activity prices are boxed, so any of them can be null; callers must
     * check before unboxing.
     */
    private Float originalPrice;
    private Float salesPrice;
    private Float activityPrice;
    private List<String> subImgList;
    /**
     * A boxed Integer, so it is null until set rather than 0.
     */
    private Integer collect;
    /**
     * A primitive, so it reads as 0 when absent.
     */
    private float expressMoney;
    /**
     * stepPrice, beginPrice, bid, auctionPrice and the two auction status ints are set only
     * through setters; no constructor fills them.
     */
    private Float stepPrice;
    private Float beginPrice;
    private String bid;
    private Float auctionPrice;
    private int auctionStatus;
    private int auctionPayStatus;
    /**
     * Has only a getter, so it is filled only where fields are assigned directly, such as by a
     * parser.
     */
    private OrderData.DataBean.Customer customer;

    /**
     * Leaves every field at its default: null for objects and boxed numbers, 0 for primitives.
     */
    public Product() {
    }

    /**
     * Sets nine catalog fields; collect, expressMoney, the auction fields and customer keep their
     * defaults.
     */
    public Product(String pid, String productImg, String title, int sales, String describe, Float originalPrice, Float salesPrice, Float activityPrice, List<String> subImgList) {
        this.pid = pid;
        this.productImg = productImg;
        this.title = title;
        this.sales = sales;
        this.describe = describe;
        this.originalPrice = originalPrice;
        this.salesPrice = salesPrice;
        this.activityPrice = activityPrice;
        this.subImgList = subImgList;
    }

    public String getPid() {
        return pid;
    }

    public String getProductImg() {
        return productImg;
    }

    public String getTitle() {
        return title;
    }

    public int getSales() {
        return sales;
    }

    public String getDescribe() {
        return describe;
    }

    public Float getOriginalPrice() {
        return originalPrice;
    }

    public Float getSalesPrice() {
        return salesPrice;
    }

    public Float getActivityPrice() {
        return activityPrice;
    }

    public List<String> getSubImgList() {
        return subImgList;
    }

    public Integer getCollect() {
        return collect;
    }

    public void setCollect(Integer collect) {
        this.collect = collect;
    }

    public float getExpressMoney() {
        return expressMoney;
    }

    public Float getStepPrice() {
        return stepPrice;
    }

    public void setStepPrice(Float stepPrice) {
        this.stepPrice = stepPrice;
    }

    public Float getBeginPrice() {
        return beginPrice;
    }

    public void setBeginPrice(Float beginPrice) {
        this.beginPrice = beginPrice;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public Float getAuctionPrice() {
        return auctionPrice;
    }

    public void setAuctionPrice(Float auctionPrice) {
        this.auctionPrice = auctionPrice;
    }

    public int getAuctionStatus() {
        return auctionStatus;
    }

    public void setAuctionStatus(int auctionStatus) {
        this.auctionStatus = auctionStatus;
    }

    public int getAuctionPayStatus() {
        return auctionPayStatus;
    }

    public void setAuctionPayStatus(int auctionPayStatus) {
        this.auctionPayStatus = auctionPayStatus;
    }

    public OrderData.DataBean.Customer getCustomer() {
        return customer;
    }
}

/*
 * Holds the figures of an order confirmation: coupons of the settle response type, two lists of
 * OrderDisplay, the coin count and percentage, and the price fields. Each field is read and
 * written through a plain getter and setter, with no checks and no derived values.
 */
package com.zenvolio.app.module.base.order.bean;

import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;

import java.util.List;

public class OrderConfirm {

    /**
     * The list is stored and returned by reference, so changes made through the getter's result
     * show up here too; it is null until setCoupons is called.
     */
    private List<OrderSettleResponse.Coupons> coupons;
    private List<OrderDisplay> disp1;
    private List<OrderDisplay> disp2;
    private int coin;//当前优惠
    private double coinPercent; //优惠百分比
    private double totalPrice;//总价
    private double carriage;//邮费
    /**
     * Stored as set and never derived here from totalPrice, carriage or coin, so whoever fills the
     * object has to keep these values consistent.
     */
    private double needPay;//需要支付
    private String remark;//备注

    public double getCarriage() {
        return carriage;
    }

    public int getCoin() {
        return coin;
    }

    public double getCoinPercent() {
        return coinPercent;
    }

    public List<OrderSettleResponse.Coupons> getCoupons() {
        return coupons;
    }

    public List<OrderDisplay> getDisp1() {
        return disp1;
    }

    public List<OrderDisplay> getDisp2() {
        return disp2;
    }

    public double getNeedPay() {
        return needPay;
    }

    public String getRemark() {
        return remark;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setCarriage(double carriage) {
        this.carriage = carriage;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCoinPercent(double coinPercent) {
        this.coinPercent = coinPercent;
    }

    public void setCoupons(List<OrderSettleResponse.Coupons> coupons) {
        this.coupons = coupons;
    }

    public void setDisp1(List<OrderDisplay> disp1) {
        this.disp1 = disp1;
    }

    public void setDisp2(List<OrderDisplay> disp2) {
        this.disp2 = disp2;
    }

    public void setNeedPay(double needPay) {
        this.needPay = needPay;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}

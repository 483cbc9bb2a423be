package com.zenvolio.app.module.outdoors.bean;

/**
 * One row of the outdoor order list. orderType: 1 B&B room, 2 B&B package, 3 activity,
 * 4 simple activity, 5 VIP, 6 integral; status 1 = waiting for payment.
 */
public class OrderItem {

    private long id;
    private String title;
    private String desc1;
    private String desc2;
    private int orderType;
    private String orderTypeName;
    private int status;
    private String statusName;
    private double totalPrice;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getOrderTypeName() {
        return orderTypeName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public double getTotalPrice() {
        return totalPrice;
    }
}

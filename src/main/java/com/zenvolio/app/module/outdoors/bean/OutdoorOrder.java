/*
 * Holds one order's detail as a Serializable bean and adds two static helpers keyed on orderType.
 * getPayChannel picks the channel string sent when paying, and toDetail uses targetId to open the
 * screen for the ordered item. Both switch on the same type numbers: 1 and 2 for B&B, 3 and 4 for
 * activities, and 5 and 6 for VIP and integral.
 */
package com.zenvolio.app.module.outdoors.bean;

import android.app.Activity;
import android.content.Intent;

import com.zenvolio.app.module.base.bnb.activity.BNBDetailActivity;
import com.zenvolio.app.module.base.bnb.activity.BnbPackageDetailActivity;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;

import java.io.Serializable;
import java.util.List;

/**
 * An order of the order server (detail). orderType as in OrderItem; targetId is the id of what
 * was ordered (room's B&B, package, activity). Travels back to the list as a Serializable extra.
 */
public class OutdoorOrder implements Serializable {

    private long id;
    private int orderType;
    private long targetId;
    private String name;
    private String title;
    private int status;
    private String statusName;
    /**
     * Times are kept as raw long values and read 0 when never set; the class does no conversion.
     */
    private long createTime;
    private long payTime;
    private long invalidTime;
    /**
     * payPrice and totalPrice are separate values from the server; nothing here computes one from
     * the other.
     */
    private double payPrice;
    private double totalPrice;
    private String tradeNo;
    private String phone;
    private String guestRemark;
    /**
     * Both lists hold OrderPayItem, which is itself Serializable; Java serialization of the order
     * would fail on elements that are not.
     */
    private List<OrderPayItem> payItemList;
    private List<OrderPayItem> discountItemList;

    /**
     * The pay channel sent when a payment is created for an order of this type.
     */
    public static String getPayChannel(int orderType) {
        // Types 1 and 2 share "bnb", and 3 and 4 share "outdoor"; any other value, including 0
        // from an unset order, gives "order".
        switch (orderType) {
            case 1:
            case 2:
                return "bnb";
            case 3:
            case 4:
                return "outdoor";
            case 5:
                return "vip";
            case 6:
                return "integral";
            default:
                return "order";
        }
    }

    /**
     * The order must not be null; only its type is read.
     */
    public static String getPayChannel(OutdoorOrder order) {
        return getPayChannel(order.getOrderType());
    }

    /**
     * Opens the screen of what the order is for.
     */
    public static void toDetail(Activity activity, OutdoorOrder order) {
        // A null order is ignored instead of opening anything.
        if (order == null) {
            return;
        }
        // Types 5, 6 and any unknown type fall through the switch, so the call does nothing for
        // them.
        switch (order.getOrderType()) {
            case 1:
                BNBDetailActivity.start(order.getTargetId(), activity);
                break;
            case 2:
                BnbPackageDetailActivity.start(activity, order.getTargetId(), 0);
                break;
            case 3:
            case 4:
                Intent intent = new Intent(activity, EventInfoActivity.class);
                intent.putExtra("id", order.getTargetId());
                intent.putExtra("extra_title", order.getTitle());
                // The detail screen receives type 1 for a simple activity (orderType 4) and 0 for
                // an activity (orderType 3).
                intent.putExtra("type", order.getOrderType() == 4 ? 1 : 0);
                activity.startActivity(intent);
                break;
        }
    }

    public long getId() {
        return id;
    }

    public int getOrderType() {
        return orderType;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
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

    public long getCreateTime() {
        return createTime;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getGuestRemark() {
        return guestRemark;
    }

    public List<OrderPayItem> getPayItemList() {
        return payItemList;
    }

    public List<OrderPayItem> getDiscountItemList() {
        return discountItemList;
    }

    /**
     * One line of the order's price breakdown.
     */
    public static class OrderPayItem implements Serializable {
        private String title;
        private String desc1;
        private String desc2;

        public String getTitle() {
            return title;
        }

        public String getDesc1() {
            return desc1;
        }

        public String getDesc2() {
            return desc2;
        }
    }
}

/*
 * Holds one order as the indent replies give it: receiver, address, creation time, status, prices,
 * transport data and goods lines. Only status has a setter. OrderCommentActivity uses it to mark a
 * commented order as 7 before sending it back. The class is Serializable, so a whole order can be
 * put into an intent extra.
 */
package com.zenvolio.app.module.shopping.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A shop order (indent) as the indent list/detail replies carry it. It travels between screens
 * as the Serializable extra "indent".
 */
public class Order implements Serializable {

    /**
     * id is the value requests use to find the order, for example the indent_id that
     * OrderCommentActivity sends.
     */
    private long id;
    private long iid;
    private long rid;
    /**
     * This is the order number shown to users. OrderCommentActivity prints it after its
     * order-number label, separate from id.
     */
    private String indent_uid;
    private String name;
    private String phone;
    /** The receiver address as a JSON string (see Address), or plain text. */
    private String address;
    private long create_time;
    /**
     * Status is a numeric code. The only value set locally is 7, after a comment is saved.
     */
    private int status;
    private boolean end;
    private double total_price;
    private double goodsTotalPrice;
    private double carriage;
    private String remark;
    private int total_num;
    private String transport_number;
    private String transport_company;
    /**
     * Each discount entry is an untyped key-to-value map, so callers must cast the values they
     * read.
     */
    private List<HashMap<String, Object>> discountDesc;
    /**
     * These are the goods lines, carried under the name property. Do not confuse this with the
     * property string inside each GoodsSerial, which holds the chosen specification.
     */
    private List<GoodsSerial> property;

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    public long getRid() {
        return rid;
    }

    public String getIndent_uid() {
        return indent_uid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isEnd() {
        return end;
    }

    public double getTotal_price() {
        return total_price;
    }

    public double getGoodsTotalPrice() {
        return goodsTotalPrice;
    }

    public double getCarriage() {
        return carriage;
    }

    public String getRemark() {
        return remark;
    }

    public int getTotal_num() {
        return total_num;
    }

    public String getTransport_number() {
        return transport_number;
    }

    public String getTransport_company() {
        return transport_company;
    }

    public List<HashMap<String, Object>> getDiscountDesc() {
        return discountDesc;
    }

    public List<GoodsSerial> getProperty() {
        return property;
    }
}

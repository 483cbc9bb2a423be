/*
 * Holds one payment option, filled by Gson or by the setters. No field has SerializedName, so JSON
 * keys must match the field names exactly, including target_num.
 */
package com.zenvolio.app.module.base.integral.bean;

/**
 * 积分支付
 */

public class PayItemBean {
    private double originalPrice;
    private double price;
    private String ruleId;
    private String summary;
    private long target_num;
    private int type;

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getSummary() {
        return summary;
    }

    public long getTarget_num() {
        return target_num;
    }

    public int getType() {
        return type;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Writes ruleId, which is read back through getRuleId.
     */
    public void setRouleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTarget_num(long target_num) {
        this.target_num = target_num;
    }

    public void setType(int type) {
        this.type = type;
    }
}

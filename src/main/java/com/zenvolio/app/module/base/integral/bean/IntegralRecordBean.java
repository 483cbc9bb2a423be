/*
 * Holds one lotus transaction record as mapped by Gson. The JSON keys coin_num, op_type, trade_no
 * and update_time are bound to camel-case fields through SerializedName. Every other field is
 * matched by its own name. Keys missing from the JSON leave the numbers at 0 and the strings null,
 * and the getters and setters only read and write the fields.
 */
package com.zenvolio.app.module.base.integral.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 积分 交易记录
 */

public class IntegralRecordBean {
    private String channel;
    /**
     * Kept as an int, while the totals below are long.
     */
    @SerializedName("coin_num")
    private int coinNum;
    private String dateType;
    /**
     * The long totals sit beside the per-record coinNum in the same object, so one record carries
     * both its own amount and these totals.
     */
    private long expendTotal;
    private long id;
    private long iid;
    private long incomeTotal;
    @SerializedName("op_type")
    private int opType;
    private long rid;
    private String summary;
    @SerializedName("trade_no")
    private String tradeNo;
    private long uid;
    @SerializedName("update_time")
    private long updateTime;

    public String getChannel() {
        return channel;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public String getDateType() {
        return dateType;
    }

    public long getExpendTotal() {
        return expendTotal;
    }

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    public long getIncomeTotal() {
        return incomeTotal;
    }

    public int getOpType() {
        return opType;
    }

    public long getRid() {
        return rid;
    }

    public String getSummary() {
        return summary;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public long getUid() {
        return uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setExpendTotal(long expendTotal) {
        this.expendTotal = expendTotal;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setIncomeTotal(long incomeTotal) {
        this.incomeTotal = incomeTotal;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Mutable record of one remark: its key and text, the rid and uid it concerns, a type code and a
 * time, each with a getter and a setter.
 */
package com.zenvolio.core.network.restful.api.request.profile;

/**
 * A remark (note name) the user set for a role or club.
 */
public class Remark {

    private String key;

    private String remark;

    private long rid;

    /**
     * The only boxed id here, so getUid may return null, while getRid always returns a number (0
     * when never set).
     */
    private Long uid;

    private int type;

    private long time;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}

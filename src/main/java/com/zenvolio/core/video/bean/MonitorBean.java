/*
 * Serializable holder of two long ids, rid and iid, and a roomNo string with plain getters and
 * setters; the longs default to 0 and roomNo to null until set.
 */
package com.zenvolio.core.video.bean;

import java.io.Serializable;

public class MonitorBean implements Serializable {

    private long rid;
    private long iid;

    private String roomNo;

    public long getIid() {
        return iid;
    }

    public long getRid() {
        return rid;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }
}

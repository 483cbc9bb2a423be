package com.zenvolio.stub.server.store;

/**
 * A note a user's role keeps about something (key), e.g. another role's display name.
 */
public class Remark {

    public final long uid;
    public final long rid;
    public final int type;
    public final String key;
    public String remark;
    public long time;

    Remark(long uid, long rid, int type, String key) {
        this.uid = uid;
        this.rid = rid;
        this.type = type;
        this.key = key;
    }
}

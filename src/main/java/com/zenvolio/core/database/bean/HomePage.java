/*
 * Holds three values, rid, iid and a String content, with no separate id field. The one-argument
 * constructor sets only rid.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "HOME_PAGE" (greenDAO 2 schema).
 */
public class HomePage {

    /**
     * A primitive long, so it defaults to 0 and can never be null.
     */
    private long rid;
    private long iid;
    private String content;

    public HomePage() {
    }

    public HomePage(long rid) {
        this.rid = rid;
    }

    public HomePage(long rid, long iid, String content) {
        this.rid = rid;
        this.iid = iid;
        this.content = content;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public long getIid() {
        return iid;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}

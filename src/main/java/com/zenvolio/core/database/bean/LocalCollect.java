/*
 * Holds one LOCAL_COLLECT row as a mutable bean with a long id, a long rid and a collect string.
 * Rows can be built empty, from an id alone or from all three values, and every getter returns the
 * stored field unchanged.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "LOCAL_COLLECT" (greenDAO 2 schema).
 */
public class LocalCollect {

    /**
     * id and rid are primitive longs that default to 0, so an unset value cannot be told apart
     * from a stored 0.
     */
    private long id;
    private long rid;
    private String collect;

    public LocalCollect() {
    }

    public LocalCollect(long id) {
        this.id = id;
    }

    public LocalCollect(long id, long rid, String collect) {
        this.id = id;
        this.rid = rid;
        this.collect = collect;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

}

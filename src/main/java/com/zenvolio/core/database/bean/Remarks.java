/*
 * Holds one REMARKS row as a mutable bean. The row has a nullable id, two long numbers, an int
 * type, a key string, the remark text and a time value. Each setter overwrites one field and each
 * getter returns it unchanged.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "REMARKS" (greenDAO 2 schema).
 */
public class Remarks {

    /**
     * id is the only boxed field. rid, uid and time are primitive longs that read 0 until set.
     */
    private Long id;
    private long rid;
    private long uid;
    private int type;
    /**
     * key is a free-form String, and no uniqueness or format is enforced here.
     */
    private String key;
    private String remark;
    private long time;

    public Remarks() {
    }

    public Remarks(Long id) {
        this.id = id;
    }

    /**
     * rid and uid are adjacent long parameters, so passing them in swapped order still compiles
     * but stores each in the other's field.
     */
    public Remarks(Long id, long rid, long uid, int type, String key, String remark, long time) {
        this.id = id;
        this.rid = rid;
        this.uid = uid;
        this.type = type;
        this.key = key;
        this.remark = remark;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}

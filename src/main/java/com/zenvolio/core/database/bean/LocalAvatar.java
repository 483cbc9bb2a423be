/*
 * Holds one avatar row made of a primitive id, a uid and a String content, with plain accessors
 * only.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "LOCAL_AVATAR" (greenDAO 2 schema).
 */
public class LocalAvatar {

    /**
     * A primitive long, so it is 0 rather than null until it is set.
     */
    private long id;
    private long uid;
    private String content;

    public LocalAvatar() {
    }

    public LocalAvatar(long id) {
        this.id = id;
    }

    public LocalAvatar(long id, long uid, String content) {
        this.id = id;
        this.uid = uid;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}

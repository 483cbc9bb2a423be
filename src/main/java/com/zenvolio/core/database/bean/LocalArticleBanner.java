/*
 * Holds one banner row with a primitive id, roleid and moduleid longs, and a String content.
 * Values are stored and returned without checks.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "LOCAL_ARTICLE_BANNER" (greenDAO 2 schema).
 */
public class LocalArticleBanner {

    /**
     * A primitive long, so it can never be null and defaults to 0 when built with the no-argument
     * constructor.
     */
    private long id;
    private long roleid;
    /**
     * Lower case throughout, so the accessors are getModuleid and setModuleid.
     */
    private long moduleid;
    private String content;

    public LocalArticleBanner() {
    }

    public LocalArticleBanner(long id) {
        this.id = id;
    }

    public LocalArticleBanner(long id, long roleid, long moduleid, String content) {
        this.id = id;
        this.roleid = roleid;
        this.moduleid = moduleid;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    public long getModuleid() {
        return moduleid;
    }

    public void setModuleid(long moduleid) {
        this.moduleid = moduleid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}

/*
 * Holds one LOCAL_CLUB_MEMBER row as a mutable bean with a long id, a long cid and a content
 * string. Rows can be built empty, from an id alone or from all three values, and the setters
 * change fields later without any checks.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "LOCAL_CLUB_MEMBER" (greenDAO 2 schema).
 */
public class LocalClubMember {

    /**
     * id is a primitive long, so it can never be null and reads 0 until it is set.
     */
    private long id;
    private long cid;
    private String content;

    public LocalClubMember() {
    }

    public LocalClubMember(long id) {
        this.id = id;
    }

    public LocalClubMember(long id, long cid, String content) {
        this.id = id;
        this.cid = cid;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}

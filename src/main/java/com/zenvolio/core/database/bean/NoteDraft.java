/*
 * Holds one NOTE_DRAFT row as a mutable bean. The row has a nullable id, a role number, a time
 * value and several text parts (title, image, tags, intro, content), plus an optional day count.
 * The getters and setters store and return fields directly, with no formatting or checks.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "NOTE_DRAFT" (greenDAO 2 schema).
 */
public class NoteDraft {

    /**
     * id is a boxed Long and may be null.
     */
    private Long id;
    /**
     * rid and time are primitive longs, so a draft built without them reports 0 for both.
     */
    private long rid;
    private long time;
    private String title;
    private String image;
    private String tags;
    private String intro;
    /**
     * days is a boxed Integer and stays null when no day count was given. Unboxing it while it is
     * null throws NullPointerException.
     */
    private Integer days;
    private String content;

    public NoteDraft() {
    }

    public NoteDraft(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned by position. title, image, tags and intro are adjacent Strings, so
     * swapping two of them still compiles but stores the text in the wrong fields.
     */
    public NoteDraft(Long id, long rid, long time, String title, String image, String tags, String intro, Integer days, String content) {
        this.id = id;
        this.rid = rid;
        this.time = time;
        this.title = title;
        this.image = image;
        this.tags = tags;
        this.intro = intro;
        this.days = days;
        this.content = content;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * This may return null. Check it before using the result as an int.
     */
    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}

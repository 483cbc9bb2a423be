/*
 * Holds one travel note as read from JSON, with every field private and read through a getter.
 * Only the praise count and the praise flag have setters, so a like or unlike can be shown on the
 * cached object without a new fetch. Gson matches JSON keys to these field names, so renaming a
 * field changes the cached form, and older cached JSON then loses that value when read back.
 */
package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.request.account.UserRole;
import java.util.List;

/**
 * A travel note as listed and shown. status 1 = online, 3 = under review, 4 = rejected.
 * Gson-serialised into the local cache.
 */
public class NoteInfo {

    private String noteId;
    /**
     * Boxed, unlike iid, so a note without rid holds null here and callers must check it before
     * unboxing.
     */
    private Long rid;
    private long iid;
    private String iname;
    private String title;
    private String desc;
    private String image;
    private String imgPath;
    private String nickname;
    private String content;
    private long createTime;
    private int status;
    private String tags;
    /**
     * Also boxed, so a missing duration stays null rather than reading as 0.
     */
    private Integer tripDur;
    private int readNum;
    private int commentNum;
    private String label;
    private int praiseNum;
    /**
     * The two praise setters are independent: setting the flag leaves praiseNum unchanged, so a
     * caller toggling a like updates both.
     */
    private boolean isPraise;
    private List<UserRole> praises;

    public String getNoteId() {
        return noteId;
    }

    public Long getRid() {
        return rid;
    }

    public long getIid() {
        return iid;
    }

    public String getIname() {
        return iname;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public Integer getTripDur() {
        return tripDur;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getLabel() {
        return label;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public List<UserRole> getPraises() {
        return praises;
    }
}

/*
 * Holds one comment as listed in ComponentCommentGetbyRidResponse. It carries the comment's id,
 * text, creation time and iid, the commenter's role id, nickname, image path and sex, the id and
 * name of the reply target, and the keyPoint it refers to.
 */
package com.zenvolio.core.network.restful.api.request.feed;

/**
 * A comment on a component (video, article, goods ...) named by keyPoint.
 */
public class Comment {

    private long id;

    private String comment;

    /**
     * ctime is a long, and ComponentCommentGetbyRidParam sends a ctime of the same type in its
     * query.
     */
    private long ctime;

    /**
     * ext, iname and label have getters only, so callers can read them but not replace them. Every
     * other field has both a getter and a setter.
     */
    private String ext;

    private long iid;

    private String imgPath;

    private String iname;

    private String keyPoint;

    private String label;

    private String nickName;

    private long replyId;

    private String replyname;

    private long roleId;

    /**
     * sex is a plain int code, and this class gives its values no meaning.
     */
    private int sex;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getExt() {
        return ext;
    }

    public long getIid() {
        return iid;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getIname() {
        return iname;
    }

    public String getKeyPoint() {
        return keyPoint;
    }

    public void setKeyPoint(String keyPoint) {
        this.keyPoint = keyPoint;
    }

    public String getLabel() {
        return label;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public String getReplyname() {
        return replyname;
    }

    public void setReplyname(String replyname) {
        this.replyname = replyname;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

}

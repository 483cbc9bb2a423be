/*
 * Holds one comment notification row: a Long key, the receiving toRid, a read flag, a type, the
 * comment's id, time and sender, and the text shown. It is a plain bean with a getter and setter
 * per field and three constructors, and it enforces nothing about the values.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "ARTICLE_COMMENT_NOTIFY" (greenDAO 2 schema).
 */
public class ArticleCommentNotify {

    /**
     * The key is a boxed Long, so it can be null before a value is assigned. Every other numeric
     * field is primitive and defaults to 0.
     */
    private Long id;
    private long toRid;
    /**
     * The property is named isRead, so its accessors are getIsRead and setIsRead rather than
     * isRead().
     */
    private boolean isRead;
    private int type;
    private long commentId;
    private long commentTime;
    private long senderId;
    private String senderName;
    private String senderImg;
    private String title;
    private String content;
    private String keyPoint;
    private String notifyDesc;

    public ArticleCommentNotify() {
    }

    /**
     * Key-only constructor; the other fields keep their defaults of 0, false or null.
     */
    public ArticleCommentNotify(Long id) {
        this.id = id;
    }

    /**
     * Positional order follows the fields. The longs commentId, commentTime and senderId, and the
     * six Strings from senderName to notifyDesc, each accept any order within their run. A swap
     * therefore compiles and stores wrong values.
     */
    public ArticleCommentNotify(Long id, long toRid, boolean isRead, int type, long commentId, long commentTime, long senderId, String senderName, String senderImg, String title, String content, String keyPoint, String notifyDesc) {
        this.id = id;
        this.toRid = toRid;
        this.isRead = isRead;
        this.type = type;
        this.commentId = commentId;
        this.commentTime = commentTime;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderImg = senderImg;
        this.title = title;
        this.content = content;
        this.keyPoint = keyPoint;
        this.notifyDesc = notifyDesc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getToRid() {
        return toRid;
    }

    public void setToRid(long toRid) {
        this.toRid = toRid;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public void setSenderImg(String senderImg) {
        this.senderImg = senderImg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getKeyPoint() {
        return keyPoint;
    }

    public void setKeyPoint(String keyPoint) {
        this.keyPoint = keyPoint;
    }

    public String getNotifyDesc() {
        return notifyDesc;
    }

    public void setNotifyDesc(String notifyDesc) {
        this.notifyDesc = notifyDesc;
    }

}

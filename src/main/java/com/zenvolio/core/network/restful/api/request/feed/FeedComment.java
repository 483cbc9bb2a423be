/*
 * Mutable holder of one comment on a feed: its id, time and text, the sender's id, image and name,
 * and the id and name of what it replies to.
 */
package com.zenvolio.core.network.restful.api.request.feed;

public class FeedComment {

    private long actionTime;

    private long commentId;

    private String content;

    /**
     * Starts at 0L rather than null, so unboxing getReplyId does not throw until setReplyId(null)
     * is called.
     */
    private Long replyId = 0L;

    private String replyName;

    private long senderId;

    private String senderImg;

    private String senderName;

    public long getActionTime() {
        return actionTime;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Boxed, unlike the other ids, so compare it with equals or unbox it first; == between two
     * Longs compares references.
     */
    public Long getReplyId() {
        return replyId;
    }

    public void setReplyId(Long replyId) {
        this.replyId = replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public void setSenderImg(String senderImg) {
        this.senderImg = senderImg;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

}

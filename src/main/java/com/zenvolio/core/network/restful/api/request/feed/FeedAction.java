/*
 * Read-only record of one action on a feed: when it happened and the sender's id, image, name, sex
 * and signature. The class has only getters, so its fields keep their defaults (0 or null) unless
 * they are set by reflection.
 */
package com.zenvolio.core.network.restful.api.request.feed;

public class FeedAction {

    private long actionTime;

    private long senderId;

    private String senderImg;

    private String senderName;

    private int senderSex;

    private String senderSignature;

    public long getActionTime() {
        return actionTime;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getSenderSex() {
        return senderSex;
    }

    public String getSenderSignature() {
        return senderSignature;
    }

}

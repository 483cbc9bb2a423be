package com.zenvolio.core.network.restful.api.request.account;

/**
 * Avatar of one role of the user: role id, interest, nickname, user id and image.
 */
public class Avatar {

    private long id;

    private long interestId;

    private String nickname;

    private long uid;

    private String imgPath;

    public long getId() {
        return id;
    }

    public long getInterestId() {
        return interestId;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUid() {
        return uid;
    }

    public String getImgPath() {
        return imgPath;
    }

}

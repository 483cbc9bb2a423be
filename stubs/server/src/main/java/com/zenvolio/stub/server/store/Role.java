package com.zenvolio.stub.server.store;

/**
 * A role: what a user is in one interest (one role per user and interest).
 */
public class Role {

    public final long id;
    public final long uid;
    public final long interestId;
    public final long createTime;
    public String nickname;
    public int sex;
    public String imgPath;
    public String backgroundImgPath;
    public boolean rolePublic = true;
    public long birthdate;
    public String signature;
    public String label;
    public int level = 1;
    public int point;
    /** Tags chosen by the role, comma separated, as /v1/users/role/addtag sends them. */
    public String tags;
    public int type;
    public int status;
    public boolean seller;
    public String inviteCode;

    Role(long id, long uid, long interestId, long createTime) {
        this.id = id;
        this.uid = uid;
        this.interestId = interestId;
        this.createTime = createTime;
    }
}

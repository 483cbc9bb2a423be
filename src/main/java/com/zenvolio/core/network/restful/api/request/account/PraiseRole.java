/*
 * Read-only record of seven values: the longs id and iid, the strings imgPath, iname and name, a
 * long praiseTime and an int sex code. No field has a setter.
 */
package com.zenvolio.core.network.restful.api.request.account;

public class PraiseRole {

    private long id;

    private long iid;

    private String imgPath;

    private String iname;

    private String name;

    private long praiseTime;

    private int sex;

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getIname() {
        return iname;
    }

    public String getName() {
        return name;
    }

    public long getPraiseTime() {
        return praiseTime;
    }

    public int getSex() {
        return sex;
    }

}

/*
 * Holds a sticker as mutable fields: a package id and a sticker id as strings, an int type, a
 * description, and an int width and height.
 */
package com.zenvolio.core.bean;

/**
 * A sticker sent in a chat message (package id, sticker id, type, size).
 */
public class Emoticon {
    /**
     * Together with id, this names the sticker; both are free strings.
     */
    private String pkgid;
    private String id;
    private int type;
    private String desc;
    /**
     * Width and height are ints and read as 0 when not set.
     */
    private int width;
    private int height;

    public String getPkgid() {
        return pkgid;
    }

    public void setPkgid(String pkgid) {
        this.pkgid = pkgid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}

/*
 * Describes one room as plain fields with getters and setters, plus a nested RoomLayout for width,
 * size and capacity values. No method computes or checks anything: values are stored and returned
 * exactly as set, and unset numbers read as 0.
 */
package com.zenvolio.app.module.base.bnb.bean;

import java.util.List;

public class BnbRoomBean {

    private double basePrice;
    private int bedType;
    private String desc;
    private long id;
    private long iid;
    /**
     * A single image string is kept beside imageList; the two are set separately and nothing here
     * keeps them in step.
     */
    private String image;
    private String name;
    private int num;
    private long bnbId;
    private int roomType;
    /**
     * Stays null until setRoomLayout is called, so callers must check it before reading any layout
     * value.
     */
    private RoomLayout roomLayout;
    private List<String> imageList;

    public double getBasePrice() {
        return basePrice;
    }

    public int getBedType() {
        return bedType;
    }

    public long getBnbId() {
        return bnbId;
    }

    public String getDesc() {
        return desc;
    }

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    public String getImage() {
        return image;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public RoomLayout getRoomLayout() {
        return roomLayout;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public void setBedType(int bedType) {
        this.bedType = bedType;
    }

    public void setBnbId(long bnbId) {
        this.bnbId = bnbId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setRoomLayout(RoomLayout roomLayout) {
        this.roomLayout = roomLayout;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    /**
     * Static nested class, so a RoomLayout holds no reference to a BnbRoomBean and can be built on
     * its own. bedWidth and roomSize are strings, so whatever units or formatting they carry pass
     * through unchanged; maxNum is an int and reads 0 when unset.
     */
    public static class RoomLayout {

        private String bedWidth;
        private int maxNum;
        private String roomSize;

        public String getBedWidth() {
            return bedWidth;
        }

        public int getMaxNum() {
            return maxNum;
        }

        public String getRoomSize() {
            return roomSize;
        }

        public void setBedWidth(String bedWidth) {
            this.bedWidth = bedWidth;
        }

        public void setMaxNum(int maxNum) {
            this.maxNum = maxNum;
        }

        public void setRoomSize(String roomSize) {
            this.roomSize = roomSize;
        }
    }
}

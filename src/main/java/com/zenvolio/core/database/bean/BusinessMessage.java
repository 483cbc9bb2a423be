/*
 * Holds one stored business message keyed by the Long messageId. It has the owning roleId, a type,
 * and text fields for title, description, image, extra data and transport details. Each field has
 * a getter and setter, and the bean does no checking.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "BUSINESS_MESSAGE" (greenDAO 2 schema).
 */
public class BusinessMessage {

    private Long messageId;
    private long roleId;
    private int type;
    /**
     * This id is an ordinary long column, separate from the key messageId; setting it leaves
     * messageId untouched.
     */
    private long id;
    private String businessDetailId;
    private String title;
    private String desc;
    private String goodImg;
    private String extra;
    private String transportCompany;
    private String transportNumber;
    /**
     * isRead and time are boxed, so they may be null, whereas roleId, type and id read as 0 when
     * unset. Unboxing an unset one, e.g. int r = getIsRead(), throws NullPointerException.
     */
    private Integer isRead;
    private Long time;

    public BusinessMessage() {
    }

    public BusinessMessage(Long messageId) {
        this.messageId = messageId;
    }

    /**
     * Positional order follows the fields. roleId, type and id come as long, int, long, and seven
     * Strings run from businessDetailId to transportNumber. A swap among the Strings compiles and
     * stores wrong values.
     */
    public BusinessMessage(Long messageId, long roleId, int type, long id, String businessDetailId, String title, String desc, String goodImg, String extra, String transportCompany, String transportNumber, Integer isRead, Long time) {
        this.messageId = messageId;
        this.roleId = roleId;
        this.type = type;
        this.id = id;
        this.businessDetailId = businessDetailId;
        this.title = title;
        this.desc = desc;
        this.goodImg = goodImg;
        this.extra = extra;
        this.transportCompany = transportCompany;
        this.transportNumber = transportNumber;
        this.isRead = isRead;
        this.time = time;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBusinessDetailId() {
        return businessDetailId;
    }

    public void setBusinessDetailId(String businessDetailId) {
        this.businessDetailId = businessDetailId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getGoodImg() {
        return goodImg;
    }

    public void setGoodImg(String goodImg) {
        this.goodImg = goodImg;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTransportCompany() {
        return transportCompany;
    }

    public void setTransportCompany(String transportCompany) {
        this.transportCompany = transportCompany;
    }

    public String getTransportNumber() {
        return transportNumber;
    }

    public void setTransportNumber(String transportNumber) {
        this.transportNumber = transportNumber;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}

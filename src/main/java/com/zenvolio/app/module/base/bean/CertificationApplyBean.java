/*
 * Holds one certification application as plain mutable fields, each with a getter and setter and
 * nothing else. No value is checked or defaulted, so an unset field reads as Java's zero or null.
 */
package com.zenvolio.app.module.base.bean;

public class CertificationApplyBean {

    private long iid;
    private String idCode;
    private String realName;
    private String mobile;
    /**
     * A bare int with no range check; the class gives no meaning to particular values.
     */
    private int status;
    private long rid;
    private long auditTime;
    private String remark;
    private long createTime;
    private String desc;
    /**
     * Kept as an int rather than a boolean, so callers compare its value instead of testing a
     * flag.
     */
    private int useRealName;

    /**
     * Stored as one String rather than a list, so if it holds several images they come in whatever
     * encoding the caller chose; this class never parses it.
     */
    private String images;

    public long getAuditTime() {
        return auditTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public String getIdCode() {
        return idCode;
    }

    public long getIid() {
        return iid;
    }

    public String getImages() {
        return images;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealName() {
        return realName;
    }

    public String getRemark() {
        return remark;
    }

    public long getRid() {
        return rid;
    }

    public int getStatus() {
        return status;
    }

    public int getUseRealName() {
        return useRealName;
    }

    public void setAuditTime(long auditTime) {
        this.auditTime = auditTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUseRealName(int useRealName) {
        this.useRealName = useRealName;
    }
}

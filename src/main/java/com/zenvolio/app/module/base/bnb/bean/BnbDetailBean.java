/*
 * Carries the details of one bnb as plain fields, each with a getter and a setter. No method
 * checks, converts or derives a value, so each getter returns exactly what the last setter stored.
 * Fields that are never set keep Java defaults: null for the strings and lists, and 0 for the
 * numbers and coordinates.
 */
package com.zenvolio.app.module.base.bnb.bean;

import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.util.List;

public class BnbDetailBean {

    private String address;
    private String content;
    private int dataType;
    private String desc;
    /**
     * Stored as a long and returned unchanged; nothing here reads its value, so its meaning is
     * decided by the code that sets and reads it.
     */
    private long flag;
    private String hostImg;
    private long hostRid;
    private String hostName;
    private long id;
    private long iid;
    /**
     * An unset pair reads as 0.0, 0.0, which is a real point on the map, so the value alone cannot
     * tell an unset location from that point.
     */
    private double lat;
    private double lng;
    private String name;
    private String slogan;
    /**
     * The three lists are stored and returned by reference, not copied, so a change a caller makes
     * to a list it passed in or got back also shows up in this bean.
     */
    private List<UserRole> customers;
    private List<String> imageList;
    private List<String> phoneList;

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public List<UserRole> getCustomers() {
        return customers;
    }

    public int getDataType() {
        return dataType;
    }

    public String getDesc() {
        return desc;
    }

    public long getFlag() {
        return flag;
    }

    public String getHostImg() {
        return hostImg;
    }

    public String getHostName() {
        return hostName;
    }

    public long getHostRid() {
        return hostRid;
    }

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Replaces the list reference outright; passing null makes getCustomers return null rather
     * than an empty list.
     */
    public void setCustomers(List<UserRole> customers) {
        this.customers = customers;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setHostImg(String hostImg) {
        this.hostImg = hostImg;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setHostRid(long hostRid) {
        this.hostRid = hostRid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneList(List<String> phoneList) {
        this.phoneList = phoneList;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

}

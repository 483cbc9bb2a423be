/*
 * Holds one shipping address as mutable fields. Setters are filled from the edit form, and
 * getAddressMap turns them into the add/edit request body. The id has only a getter and is never
 * put into that map.
 */
package com.zenvolio.core.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A shipping address of the shop API.
 */
public class Address {
    /**
     * Read-only here and left out of getAddressMap, so the request body never carries it.
     */
    private int id;
    private String receiverName;
    private String mobile;
    /**
     * Each region level is stored as an id/name pair (province, city, area), and getAddressMap
     * sends both parts.
     */
    private int provinceId;
    private String provinceName;
    private int cityId;
    private String cityName;
    private int areaId;
    private String areaName;
    private String address;
    /**
     * An int flag, not a boolean; it is sent in the request body exactly as stored.
     */
    private int isDefault;

    public int getId() {
        return id;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The request body for add/edit: the address fields under their JSON names.
     */
    public Map<String, Object> getAddressMap() {
        // Builds a new map on each call. Null strings are stored as null values, and the int
        // fields are boxed, so an unset id is sent as 0.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("receiverName", receiverName);
        map.put("mobile", mobile);
        map.put("provinceId", provinceId);
        map.put("provinceName", provinceName);
        map.put("cityId", cityId);
        map.put("cityName", cityName);
        map.put("areaId", areaId);
        map.put("areaName", areaName);
        map.put("address", address);
        map.put("isDefault", isDefault);
        return map;
    }
}

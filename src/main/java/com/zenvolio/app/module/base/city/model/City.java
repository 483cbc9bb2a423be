/*
 * Serializable value object for one city with three string fields: name, pinyin and post code. It
 * is filled either by the three-argument constructor or by the empty constructor followed by the
 * setters.
 */
package com.zenvolio.app.module.base.city.model;

import java.io.Serializable;

public class City implements Serializable {
    private String name;
    private String pinyin;
    private String postCode;

    /**
     * Leaves all three fields null until the setters run.
     */
    public City() {
    }

    public City(String name, String pinyin, String postCode) {
        this.name = name;
        this.pinyin = pinyin;
        this.postCode = postCode;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}

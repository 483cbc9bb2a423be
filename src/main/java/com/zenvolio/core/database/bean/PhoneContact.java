/*
 * Holds one PHONE_CONTACT row as a mutable bean with a nullable id, a name and a phone number
 * string. The getters and setters store and return fields without formatting or checks.
 */
package com.zenvolio.core.database.bean;

/**
 * Entity mapped to table "PHONE_CONTACT" (greenDAO 2 schema).
 */
public class PhoneContact {

    /**
     * id is a boxed Long and may be null. name and phoneNum also stay null until set.
     */
    private Long id;
    private String name;
    private String phoneNum;

    public PhoneContact() {
    }

    public PhoneContact(Long id) {
        this.id = id;
    }

    public PhoneContact(Long id, String name, String phoneNum) {
        this.id = id;
        this.name = name;
        this.phoneNum = phoneNum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

}

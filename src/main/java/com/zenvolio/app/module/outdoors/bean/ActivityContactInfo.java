/*
 * Carries one enrolled person under the field names of the enrolment payload, filled either from
 * an ActivityContact or through the three setters.
 */
package com.zenvolio.app.module.outdoors.bean;

/**
 * One enrolled person as sent with an enrolment ("infos", a JSON list of these).
 */
public class ActivityContactInfo {

    private long id;
    private String name;
    private String phone;
    private int sex;
    private String identifyId;
    private String address;
    private String groupName;

    /**
     * Copies a contact field by field, mapping nickName to name and mobile to phone and leaving
     * select behind; contact must not be null.
     */
    public static ActivityContactInfo ActivityContact2ActivityContactInfo(ActivityContact contact) {
        ActivityContactInfo info = new ActivityContactInfo();
        info.id = contact.getId();
        info.name = contact.getNickName();
        info.phone = contact.getMobile();
        info.sex = contact.getSex();
        info.identifyId = contact.getIdentifyId();
        info.address = contact.getAddress();
        info.groupName = contact.getGroupName();
        return info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}

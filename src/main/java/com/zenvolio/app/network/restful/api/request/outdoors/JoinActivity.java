package com.zenvolio.app.network.restful.api.request.outdoors;

/**
 * One enrolment of an activity: who (uid/rid, name, head, sex 1 = male, label, phone), for how
 * many people, in which group, and its price and pay type (1 = paid).
 */
public class JoinActivity {

    private Long id;
    private long uid;
    private long rid;
    private String name;
    private String groupName;
    private String head;
    private int joinNum;
    private String label;
    private Integer payType;
    private String phone;
    private String price;
    private int sex;

    public Long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public long getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHead() {
        return head;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public String getLabel() {
        return label;
    }

    public Integer getPayType() {
        return payType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public int getSex() {
        return sex;
    }
}

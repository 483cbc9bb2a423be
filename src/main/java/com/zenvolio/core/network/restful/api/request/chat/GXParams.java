/*
 * Holds mutable state for one selection of group chat members: two member lists, an optional end
 * time, a key and two flags. It has no logic beyond its getters and setters.
 */
package com.zenvolio.core.network.restful.api.request.chat;

import com.zenvolio.core.chat.bean.GroupChatMember;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GXParams {

    private List<GroupChatMember> joinUserIds;
    private List<GroupChatMember> selectUserIds;

    private Long endTime;
    private String key;
    private boolean needAdd;

    private boolean isClose;

    /**
     * A new instance starts with two empty lists, needAdd true and isClose false. Its key is a
     * random UUID string, so separate instances get different keys unless setKey overrides it.
     */
    public GXParams() {
        joinUserIds = new ArrayList<>();
        selectUserIds = new ArrayList<>();
        key = UUID.randomUUID().toString();
        needAdd = true;
        isClose = false;
    }

    public Long getEndTime() {
        return endTime;
    }

    /**
     * Returns the list itself rather than a copy, so adding to it changes this object. The list
     * setters likewise store the caller's list as given, which may be null.
     */
    public List<GroupChatMember> getJoinUserIds() {
        return joinUserIds;
    }

    public String getKey() {
        return key;
    }

    public List<GroupChatMember> getSelectUserIds() {
        return selectUserIds;
    }

    public boolean isClose() {
        return isClose;
    }

    public boolean isNeedAdd() {
        return needAdd;
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setJoinUserIds(List<GroupChatMember> joinUserIds) {
        this.joinUserIds = joinUserIds;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNeedAdd(boolean needAdd) {
        this.needAdd = needAdd;
    }

    public void setSelectUserIds(List<GroupChatMember> selectUserIds) {
        this.selectUserIds = selectUserIds;
    }
}

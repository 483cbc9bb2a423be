/*
 * A serializable record for one group chat member, holding names, ids, room number and UI flags;
 * toString prints the ids, names and avatar on one line.
 */
package com.zenvolio.core.chat.bean;

import java.io.Serializable;

public class GroupChatMember implements Serializable {
    public String avatar;
    public String nick_name;
    public String remark_name;
    public long rid;
    public long uid;
    public String roomNo;
    public boolean isSelect;
    public long addTime;
    public Boolean isShowKikedIcon;

    @Override
    public String toString() {
        return "uid=" + uid + " rid=" + rid + " nickname=" + nick_name + " avatar=" + avatar + " remark_name = " + remark_name;
    }
}

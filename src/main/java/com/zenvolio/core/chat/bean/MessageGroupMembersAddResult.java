/*
 * Serializable reply to adding members: a code and the appended members.
 */
package com.zenvolio.core.chat.bean;

import java.io.Serializable;
import java.util.List;

public class MessageGroupMembersAddResult implements Serializable {
    public int code;
    public List<GroupChatMember> append_members;
}

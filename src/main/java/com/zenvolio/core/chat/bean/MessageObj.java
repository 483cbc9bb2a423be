/*
 * One stored chat message. myRoleId and autoID are boxed and may be null.
 */
package com.zenvolio.core.chat.bean;

public class MessageObj {
    public long id;
    public long date;
    public int scope;
    public int flag;
    public Long myRoleId;
    public MessageContent content;
    public Long autoID;
    public boolean isUnRead;
}

/*
 * Public fields describing a message sender: ids, interest, nickname, avatar and label.
 */
package com.zenvolio.core.chat.bean;

public class MessageSender {
    public long uid;
    public long roleID;
    public long interestID;
    public String interestName;
    public String nick_name;
    public String avatar;
    public String label;
}

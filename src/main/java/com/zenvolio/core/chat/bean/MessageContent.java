/*
 * Public-field message payload: a temporary id, cid, a sender and a body.
 */
package com.zenvolio.core.chat.bean;

public class MessageContent {
    public long tempID;
    public String cid;
    public MessageSender sender;
    public MessageBody body;
}

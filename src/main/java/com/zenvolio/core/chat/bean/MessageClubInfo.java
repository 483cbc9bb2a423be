/*
 * Public-field holder for a club reply code, channel name and logo.
 */
package com.zenvolio.core.chat.bean;

public class MessageClubInfo {
    public int code;
    public String channel_name;
    public String logo;
}

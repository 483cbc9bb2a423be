/*
 * Pairs a JSON message payload with a temporary id, which MsgQueueManager uses to find and remove
 * queued entries.
 */
package com.zenvolio.core.chat.bean;

import org.json.JSONObject;

public class MsgQueueObj {

    private JSONObject msgObj;
    private long tempId;

    public JSONObject getMsgObj() {
        return msgObj;
    }

    public long getTempId() {
        return tempId;
    }

    public void setMsgObj(JSONObject msgObj) {
        this.msgObj = msgObj;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }
}

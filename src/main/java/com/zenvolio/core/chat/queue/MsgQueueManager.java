/*
 * Keeps one process-wide list of outgoing messages that were handed to ChatManager.sendMessage2,
 * and lets callers check for or drop entries by temporary id. send records an object once but
 * sends it on every call, so resending the same object adds no second entry. An entry stays in the
 * list until removeByTempId takes it out.
 */
package com.zenvolio.core.chat.queue;

import com.zenvolio.core.chat.bean.MsgQueueObj;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息队列管理类
 */
public class MsgQueueManager {

    private static MsgQueueManager instance;

    private MsgQueueManager() {
    }

    public static MsgQueueManager getInstance() {
        if (instance == null) {
            instance = new MsgQueueManager();
        }

        return instance;
    }

    private List<MsgQueueObj> queue = new ArrayList<>();

    /**
     * 消息入队
     */
    private void enqueue(MsgQueueObj msgQueueObj) {
        if (queue != null) {
            queue.add(msgQueueObj);
        }
    }

    /**
     * 发送消息
     */
    public void send(MsgQueueObj msgQueueObj, OnDataHandler onDataHandler) {
        // contains uses equals, which MsgQueueObj does not override, so a new object carrying the
        // same tempId is queued a second time.
        if (queue != null && !queue.contains(msgQueueObj)) {
            enqueue(msgQueueObj);
        }
        ChatManager.sendMessage2(msgQueueObj.getMsgObj(), onDataHandler);
    }

    /**
     * 队列中是否包含某条消息
     */
    public boolean containsTempId(long tempId) {
        if (queue != null) {
            for (MsgQueueObj msgQueueObj : queue) {
                if (msgQueueObj.getTempId() == tempId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取消息队列
     */
    public List<MsgQueueObj> getQueue() {
        return queue;
    }

    /**
     * 移除某条消息
     */
    public void removeByTempId(long tempId) {
        if (queue != null) {
            MsgQueueObj delObj = null;
            for (MsgQueueObj msgQueueObj : queue) {
                if (msgQueueObj.getTempId() == tempId) {
                    delObj = msgQueueObj;
                    break;
                }
            }
            // Removal happens after the loop so the list is not changed while it is being
            // iterated; only the first match is removed.
            if (delObj != null) {
                queue.remove(delObj);
            }
        }
    }
}

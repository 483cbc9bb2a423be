/*
 * Keeps one shared, lazily created registry holding a list of MessageObserver callbacks for
 * message, conversation, conversation-update and text events. addListener ignores an observer that
 * is already in the list (compared with equals), and removeListener drops it. getListeners hands
 * out the backing list itself, so whoever dispatches events iterates the same list that add and
 * remove change.
 */
package com.zenvolio.core.util.listener;

import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.bean.MessageConversation;

import java.util.ArrayList;
import java.util.List;

public class MessageListenerRegistry {

    private List<MessageObserver> listeners;

    private static MessageListenerRegistry instance;

    private MessageListenerRegistry() {
        listeners = new ArrayList<>();
    }

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static MessageListenerRegistry getInstance() {
        if (instance == null) {
            instance = new MessageListenerRegistry();
        }
        return instance;
    }

    /**
     * 增加消息监听器
     * @param observer
     */
    public void addListener(MessageObserver observer) {
        // Because of this check, adding the same observer twice still leaves a single entry.
        if (!listeners.contains(observer)) {
            listeners.add(observer);
        }
    }

    /**
     * 获取所有的消息监听器
     * @return
     */
    public List<MessageObserver> getListeners() {
        // Returns the live list, not a copy, so changes made through it alter the registry.
        return listeners;
    }

    public void removeListener(MessageObserver observer) {
        // List.remove drops the first equal entry; since add rejects duplicates, there is at most
        // one.
        if (listeners.contains(observer)) {
            listeners.remove(observer);
        }
    }

    /**
     * 消息监听器
     */
    public interface MessageObserver {

        /**
         * 消息回调
         * @param msg
         */
        void onMessage(MessageObj msg);

        /**
         * 回话记录回调
         * @param cons
         */
        void onConversation(MessageConversation cons);

        /**
         * 单个回话新信息回调
         * @param conversation
         * @param newMessage
         */
        void onConversationUpdate(MessageConversation conversation, String newMessage);

        /**
         * 文本通知回调
         * @param msg
         */
        void onText(String msg);
    }
}

/*
 * Replies to bridge messages that name no handler with an empty string, and does nothing when no
 * callback is given.
 */
package com.zenvolio.core.jsbridge;

/**
 * Description:处理js发来的、没有指定handler名称的消息：只回一个空的应答
 */
public class DefaultBridgeHandler implements BridgeHandler {

    @Override
    public void handle(String data, BridgeCallback callback) {
        if (callback != null) {
            callback.onCallBack("");
        }
    }
}

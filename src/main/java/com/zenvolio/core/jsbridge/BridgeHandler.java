/*
 * Handles one bridge call's raw data string and replies through the given callback.
 */
package com.zenvolio.core.jsbridge;

/**
 * Description:接受组件
 */

public interface BridgeHandler {

    void handle(String data, BridgeCallback callback);
}

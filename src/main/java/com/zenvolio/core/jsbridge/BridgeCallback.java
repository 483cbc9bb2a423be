/*
 * One-method callback that carries a string reply across the JavaScript bridge.
 */
package com.zenvolio.core.jsbridge;

/**
 * Description:回传给js的回调，data 为回传内容
 */
public interface BridgeCallback {

    void onCallBack(String data);
}

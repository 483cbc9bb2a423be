package com.zenvolio.core.network.websocket.socket;

/**
 * Called when the socket has closed.
 */
public interface OnCloseHandler {

    void onClose(int code, String reason, boolean remote);

}

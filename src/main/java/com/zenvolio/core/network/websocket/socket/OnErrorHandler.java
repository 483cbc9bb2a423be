package com.zenvolio.core.network.websocket.socket;

/**
 * Called when the socket reports an error.
 */
public interface OnErrorHandler {

    void onError(Exception ex);

}

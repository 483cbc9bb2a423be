package com.zenvolio.core.network.websocket.socket;

/**
 * Called when the server pushes "onKick".
 */
public interface OnKickHandler {

    void onKick();

}

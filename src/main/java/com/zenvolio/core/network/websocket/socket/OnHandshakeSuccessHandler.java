package com.zenvolio.core.network.websocket.socket;

import org.json.JSONObject;

/**
 * Called once the socket is open and requests may be sent.
 */
public interface OnHandshakeSuccessHandler {

    void onSuccess(JSONObject data);

}

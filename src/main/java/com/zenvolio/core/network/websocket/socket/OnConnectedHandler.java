package com.zenvolio.core.network.websocket.socket;

import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;

/**
 * Called with the reply to the connector's enter request.
 */
public interface OnConnectedHandler {

    void connected(MetallicaMessage.Message message);

}

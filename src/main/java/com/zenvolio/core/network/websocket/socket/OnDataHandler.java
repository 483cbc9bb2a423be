package com.zenvolio.core.network.websocket.socket;

import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;

/**
 * Called with a reply to a request, or with a push of the event it was registered for.
 */
public interface OnDataHandler {

    void onData(MetallicaMessage.Message message);

}

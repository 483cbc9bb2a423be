/*
 * Callback that receives a parsed JSONObject together with a matching MetallicaMessage.Message
 * object.
 */
package com.zenvolio.core.util.listener;

import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;

import org.json.JSONObject;

public interface ProtocolListener {

	public void onProtocolMessage(JSONObject jobj, MetallicaMessage.Message res);
}

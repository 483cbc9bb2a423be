package com.zenvolio.core.network.websocket.socket;

import com.zenvolio.core.network.websocket.exception.MetallicaException;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client of a Metallica server (chat gate or connector) over a WebSocket.
 *
 * <p>Framing: every frame is one WebSocket text message holding one JSON object.
 * <ul>
 * <li>URI: {@code ws://<host>:<port>/}. The handshake is complete when the socket opens;
 * OnHandshakeSuccessHandler then gets {"code":200}.</li>
 * <li>Request, client to server: {@code {"id":<int, from 1, unique per socket>,"route":"<route>","body":{...}}}</li>
 * <li>Reply, server to client: {@code {"id":<id of the request>,"body":{...}}} (no "route").</li>
 * <li>Push, server to client: {@code {"route":"<event>","body":{...}}} (no "id"). The event
 * "onKick" closes the session and calls OnKickHandler; other events go to the handler given
 * to {@link #on(String, OnDataHandler)}.</li>
 * </ul>
 * Routes: the gate answers "gate.gateHandler.queryEntry" {uid} with {"host":..,"port":..},
 * the connector's address. The connector answers "connector.entryHandler.enter"
 * {uid,token,version} and "chat.chatHandler.*"; bodies carry "code" (200 ok) beside their data.
 * Chat messages arrive as pushes of "onMessage".
 */
public class MetallicaClient extends WebSocketClient {

    private static final String KICK = "onKick";

    private final AtomicInteger nextId = new AtomicInteger(1);

    private final Map<Integer, OnDataHandler> pending = new ConcurrentHashMap<Integer, OnDataHandler>();

    private final Map<String, OnDataHandler> listeners = new ConcurrentHashMap<String, OnDataHandler>();

    private OnErrorHandler onErrorHandler;
    private OnHandshakeSuccessHandler onHandshakeSuccessHandler;
    private OnKickHandler onKickHandler;
    private OnCloseHandler onCloseHandler;
    private volatile boolean connectStarted;

    public MetallicaClient(String host, int port) throws URISyntaxException {
        super(new URI("ws://" + host + ":" + port + "/"));
    }

    public boolean isConnected() {
        return isOpen();
    }

    /**
     * From connect() until the socket opens or closes (the library's own isConnecting() stays
     * false for a client), so a reconnect check does not close a connection still being made.
     */
    @Override
    public boolean isConnecting() {
        return connectStarted && getReadyState() == org.java_websocket.WebSocket.READYSTATE.NOT_YET_CONNECTED;
    }

    @Override
    public void connect() {
        connectStarted = true;
        super.connect();
    }

    /**
     * Sends a request; the handler gets the reply.
     *
     * @throws MetallicaException when the socket is not open
     * @throws JSONException      when json is not a JSON object
     */
    public void request(String route, String json, OnDataHandler handler) throws MetallicaException, JSONException {
        if (!isOpen()) {
            throw new MetallicaException("not connected: " + route);
        }
        JSONObject body = json == null ? new JSONObject() : new JSONObject(json);
        int id = nextId.getAndIncrement();
        if (handler != null) {
            pending.put(id, handler);
        }
        try {
            send(MetallicaMessage.encodeRequest(id, route, body));
        } catch (RuntimeException e) {
            pending.remove(id);
            throw new MetallicaException(e.getMessage());
        }
    }

    /** Registers the handler of a pushed event. */
    public void on(String event, OnDataHandler handler) {
        if (handler == null) {
            listeners.remove(event);
        } else {
            listeners.put(event, handler);
        }
    }

    public void setOnErrorHandler(OnErrorHandler onErrorHandler) {
        this.onErrorHandler = onErrorHandler;
    }

    public void setOnHandshakeSuccessHandler(OnHandshakeSuccessHandler onHandshakeSuccessHandler) {
        this.onHandshakeSuccessHandler = onHandshakeSuccessHandler;
    }

    public void setOnKickHandler(OnKickHandler onKickHandler) {
        this.onKickHandler = onKickHandler;
    }

    public void setOnCloseHandler(OnCloseHandler onCloseHandler) {
        this.onCloseHandler = onCloseHandler;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        if (onHandshakeSuccessHandler != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("code", 200);
            } catch (JSONException e) {
                // cannot happen for a fixed key
            }
            onHandshakeSuccessHandler.onSuccess(data);
        }
    }

    @Override
    public void onMessage(String text) {
        MetallicaMessage.Message message;
        try {
            message = MetallicaMessage.decode(text);
        } catch (JSONException e) {
            onError(e);
            return;
        }
        if (message.getRoute() == null) {
            OnDataHandler handler = pending.remove(message.getId());
            if (handler != null) {
                handler.onData(message);
            }
        } else if (KICK.equals(message.getRoute())) {
            if (onKickHandler != null) {
                onKickHandler.onKick();
            }
            close();
        } else {
            OnDataHandler handler = listeners.get(message.getRoute());
            if (handler != null) {
                handler.onData(message);
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        pending.clear();
        if (onCloseHandler != null) {
            onCloseHandler.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        if (onErrorHandler != null) {
            onErrorHandler.onError(ex);
        }
    }

}

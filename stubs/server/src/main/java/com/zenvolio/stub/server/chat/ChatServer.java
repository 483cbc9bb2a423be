package com.zenvolio.stub.server.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The chat server (gate and connector on one port), over WebSocket text frames of one JSON
 * object each, the framing of the app's MetallicaClient:
 * request {id, route, body} -> reply {id, body}; push {route, body}.
 * <ul>
 * <li>gate.gateHandler.queryEntry {uid} -> {code:200, host, port}: this server again, under the
 * host name the client asked for;</li>
 * <li>connector.entryHandler.enter {uid, token, version} -> {code:200, unReadMsg:[..]} when the
 * token is one the REST store issued to that user, else {code:403}. A user entering again closes
 * the earlier session with an "onKick" push;</li>
 * <li>chat.chatHandler.send / getChannelInfo / createGroupChannel / addMembersToChannel /
 * kickChannel / updateChannelInfo / updateReadFlag (codes 200 ok, 403 refused, 3005 no such
 * channel, 3007 not or already in the channel, 3009 not friends);</li>
 * <li>"onMessage" pushes: chat messages {flag:1, ..} relayed to the other members of the channel
 * and server events {flag:2, ..}. A push stays held for a user until the user marks it read
 * (updateReadFlag); what is held is handed over with the next enter.</li>
 * </ul>
 * The gate's port follows the REST port (Url.CHAT_PORT in the app): REST port - 5009.
 */
public class ChatServer extends WebSocketServer implements ChatStore.Delivery {

    /** The gate listens on the REST port minus this (8023 -> 3014). */
    public static final int PORT_OFFSET = 5009;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** What a socket is: the host it asked for and, after enter, its user. */
    private static final class Session {
        String host;
        long uid;
    }

    private final Store store;
    private final ChatStore chat;
    private final Map<Long, Set<WebSocket>> online = new ConcurrentHashMap<Long, Set<WebSocket>>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    private ChatServer(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        this.chat = ChatStore.of(store);
        setReuseAddr(true);
    }

    /** Starts the server; a port it cannot bind is logged and the server is left out (null). */
    public static ChatServer start(Store store, int port) {
        ChatServer server = new ChatServer(store, port);
        server.start();
        try {
            server.started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (server.startError != null || server.started.getCount() > 0) {
            log("cannot listen on " + port + ": " + server.startError);
            return null;
        }
        server.chat.setDelivery(server);
        log("chat gate and connector on ws://127.0.0.1:" + server.getPort());
        return server;
    }

    public void shutdown() {
        chat.setDelivery(null);
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Session s = new Session();
        String host = handshake.getFieldValue("Host");
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        s.host = host == null || host.isEmpty() ? "localhost" : host;
        conn.setAttachment(s);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Session s = conn.getAttachment();
        if (s != null && s.uid != 0) {
            Set<WebSocket> set = online.get(s.uid);
            if (set != null) {
                set.remove(conn);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            log("socket error: " + ex);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject frame;
        try {
            frame = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            log("bad frame: " + text);
            return;
        }
        int id = frame.has("id") ? frame.get("id").getAsInt() : 0;
        String route = frame.has("route") ? frame.get("route").getAsString() : "";
        JsonObject body = frame.has("body") && frame.get("body").isJsonObject()
                ? frame.getAsJsonObject("body") : new JsonObject();
        Session s = conn.getAttachment();
        JsonObject reply;
        synchronized (store) {
            try {
                reply = handle(conn, s, route, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = code(500);
            }
        }
        log(route + " uid " + s.uid + " -> " + reply.get("code"));
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.add("body", reply);
        send(conn, out);
    }

    private JsonObject handle(WebSocket conn, Session s, String route, JsonObject body) {
        if ("gate.gateHandler.queryEntry".equals(route)) {
            JsonObject o = code(200);
            o.addProperty("host", s.host);
            o.addProperty("port", getPort());
            return o;
        }
        if ("connector.entryHandler.enter".equals(route)) {
            return enter(conn, s, body);
        }
        if (s.uid == 0 || store.user(s.uid) == null) {
            return code(403);
        }
        Chat c = new Chat(store, chat, s.uid);
        if ("chat.chatHandler.send".equals(route)) {
            return c.send(body);
        } else if ("chat.chatHandler.updateReadFlag".equals(route)) {
            chat.markRead(s.uid, body.has("msgids") ? body.getAsJsonArray("msgids") : null);
            return code(200);
        } else if ("chat.chatHandler.getChannelInfo".equals(route)) {
            return c.channelInfo(str(body, "cid"));
        } else if ("chat.chatHandler.createGroupChannel".equals(route)) {
            return c.createGroup(body);
        } else if ("chat.chatHandler.addMembersToChannel".equals(route)) {
            return c.addMembers(body);
        } else if ("chat.chatHandler.kickChannel".equals(route)) {
            return c.kick(body);
        } else if ("chat.chatHandler.updateChannelInfo".equals(route)) {
            return c.updateChannel(body);
        }
        return code(404);
    }

    /** Binds the socket to the user the token belongs to; an earlier session is kicked. */
    private JsonObject enter(WebSocket conn, Session s, JsonObject body) {
        long uid;
        try {
            uid = Long.parseLong(str(body, "uid"));
        } catch (NumberFormatException e) {
            return code(403);
        }
        User user = store.userByToken(str(body, "token"));
        if (user == null || user.id != uid) {
            return code(403);
        }
        Set<WebSocket> set = online.get(uid);
        if (set == null) {
            set = java.util.Collections.newSetFromMap(new ConcurrentHashMap<WebSocket, Boolean>());
            online.put(uid, set);
        }
        for (WebSocket other : new ArrayList<WebSocket>(set)) {
            if (other != conn) {
                set.remove(other);
                JsonObject kick = new JsonObject();
                kick.addProperty("route", "onKick");
                kick.add("body", new JsonObject());
                send(other, kick);
                other.close();
            }
        }
        s.uid = uid;
        set.add(conn);
        JsonObject o = code(200);
        o.add("unReadMsg", chat.unreadOf(uid));
        return o;
    }

    @Override
    public void deliver(long uid, JsonObject push) {
        Set<WebSocket> set = online.get(uid);
        if (set == null) {
            return;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("route", "onMessage");
        frame.add("body", push);
        for (WebSocket conn : set) {
            send(conn, frame);
        }
    }

    private static void send(WebSocket conn, JsonObject frame) {
        if (conn.isOpen()) {
            conn.send(GSON.toJson(frame));
        }
    }

    static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static void log(String line) {
        System.out.println("[stub-chat] " + line);
        System.out.flush();
    }
}

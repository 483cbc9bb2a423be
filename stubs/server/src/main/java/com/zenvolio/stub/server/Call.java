package com.zenvolio.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the routes see it: host label ("api", "mall", ...), path, the parameters of
 * the query string and of a form body (a form value wins), headers, the bearer token and the
 * "baseRoleId" every Volley request carries.
 */
public class Call {

    public final String method;
    /** First label of the Host header ("api" for api.zenvolio.test:8023), "" for the bare domain. */
    public final String host;
    public final String path;
    public final String body;
    /** The request body as it came (an uploaded file). */
    public final byte[] bytes;
    /** A reply written as it is instead of JSON (see raw), its status and extra headers. */
    byte[] rawReply;
    String rawType;
    int rawStatus = 200;
    final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final HttpExchange exchange;
    private final Store store;

    Call(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.host = hostLabel(exchange.getRequestHeaders().getFirst("Host"));
        this.path = exchange.getRequestURI().getRawPath();
        parse(exchange.getRequestURI().getRawQuery(), params);
        this.bytes = read(exchange.getRequestBody());
        this.body = new String(bytes, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("application/x-www-form-urlencoded")) {
            parse(body, params);
        }
    }

    static String hostLabel(String hostHeader) {
        if (hostHeader == null) {
            return "";
        }
        String h = hostHeader.toLowerCase();
        int colon = h.indexOf(':');
        if (colon >= 0) {
            h = h.substring(0, colon);
        }
        int dot = h.indexOf('.');
        // "zenvolio.test" has one dot: no sub domain; "api.zenvolio.test" has two.
        if (dot < 0 || h.indexOf('.', dot + 1) < 0) {
            return "";
        }
        return h.substring(0, dot);
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        // Templated urls arrive as "?rid=5&&baseRoleId=0" or "?&...": empty pairs are skipped.
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Answers with these bytes as they are (a stored file, an XML reply); the handler returns null. */
    public void raw(int status, byte[] data, String contentType) {
        rawStatus = status;
        rawReply = data;
        rawType = contentType;
    }

    /** A header of the reply. */
    public void replyHeader(String name, String value) {
        replyHeaders.put(name, value);
    }

    public Map<String, String> params() {
        return params;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The parameter, or null when it is absent or empty. */
    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public String param(String name, String dflt) {
        String v = param(name);
        return v == null ? dflt : v;
    }

    public long longParam(String name, long dflt) {
        String v = param(name);
        if (v == null) {
            return dflt;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.business("invalid_param", "参数错误: " + name);
        }
    }

    public int intParam(String name, int dflt) {
        return (int) longParam(name, dflt);
    }

    public boolean boolParam(String name, boolean dflt) {
        String v = param(name);
        return v == null ? dflt : ("true".equalsIgnoreCase(v) || "1".equals(v));
    }

    /** The parameter; a missing one is refused with a business error. */
    public String require(String name, String msg) {
        String v = param(name);
        if (v == null) {
            throw ApiError.business("missing_" + name, msg);
        }
        return v;
    }

    /** The JSON body of a Retrofit POST, or null. */
    public JsonElement json() {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        return new JsonParser().parse(body);
    }

    /** The token of "Authorization: bearer <token>", or null. */
    public String token() {
        String auth = header("Authorization");
        if (auth == null) {
            return null;
        }
        auth = auth.trim();
        if (auth.regionMatches(true, 0, "bearer ", 0, 7)) {
            auth = auth.substring(7).trim();
        }
        return auth.isEmpty() ? null : auth;
    }

    public long baseRoleId() {
        try {
            return Long.parseLong(params.containsKey("baseRoleId") ? params.get("baseRoleId") : "0");
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user the bearer token belongs to, or null. */
    public User userOrNull() {
        User user = store.userByToken(token());
        if (user != null) {
            Role role = store.role(baseRoleId());
            if (role != null && role.uid == user.id) {
                user.lastUsedRoleId = role.id;
            }
        }
        return user;
    }

    /** The user the bearer token belongs to; without a valid token the request is refused. */
    public User user() {
        User user = userOrNull();
        if (user == null) {
            throw ApiError.notLoggedIn();
        }
        return user;
    }

    /**
     * The role named by the parameter (or, when it is absent, by baseRoleId), which must belong to
     * the caller.
     */
    public Role ownRole(User user, String paramName) {
        long rid = longParam(paramName, baseRoleId());
        Role role = store.role(rid);
        if (role == null) {
            throw ApiError.notFound("角色不存在");
        }
        if (role.uid != user.id) {
            throw ApiError.forbidden("不是你的角色");
        }
        return role;
    }
}

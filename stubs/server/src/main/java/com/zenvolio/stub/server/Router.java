package com.zenvolio.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zenvolio.stub.server.store.Store;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes by host label and path (all hosts arrive on the one port; the Host header tells them
 * apart) and writes the reply in the shape of the route's transport:
 * <ul>
 * <li>volley: the flat envelope {"success","errorCode","msg","subCode","subMsg"} beside the
 * endpoint's own fields;</li>
 * <li>retrofit: {"code":200,"message":"success","data":...};</li>
 * <li>plain: the handler's JSON as it is (static files such as ver.json).</li>
 * </ul>
 * Any HTTP method reaches a route: the app sends the same endpoint as a form POST or as a GET.
 * Each call runs under the store's lock, so a route is one atomic step on the data.
 */
public class Router implements HttpHandler {

    /** Matches every host. */
    public static final String ANY_HOST = "*";

    private enum Style { VOLLEY, RETROFIT, PLAIN }

    private static final class Route {
        final Style style;
        final Handler handler;

        Route(Style style, Handler handler) {
            this.style = style;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    /** {host, path} of the routes whose path has "{name}" segments (Retrofit @Path), in order. */
    private final List<String[]> templates = new CopyOnWriteArrayList<String[]>();
    private final Store store;

    public Router(Store store) {
        this.store = store;
    }

    /** A Volley endpoint (flat envelope). host is a label such as "api", or ANY_HOST. */
    public void volley(String host, String path, Handler handler) {
        add(host, path, new Route(Style.VOLLEY, handler));
    }

    /** A Retrofit endpoint ({code, message, data}). */
    public void retrofit(String host, String path, Handler handler) {
        add(host, path, new Route(Style.RETROFIT, handler));
    }

    /** A body written as it is. */
    public void plain(String host, String path, Handler handler) {
        add(host, path, new Route(Style.PLAIN, handler));
    }

    private void add(String host, String path, Route route) {
        String key = host + " " + path;
        if (routes.put(key, route) != null) {
            throw new IllegalStateException("route registered twice: " + key);
        }
        if (path.contains("{")) {
            templates.add(new String[]{host, path});
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement out;
        String note = "";
        try {
            Call call = new Call(exchange, store);
            Route route = routes.get(call.host + " " + call.path);
            if (route == null) {
                route = routes.get(ANY_HOST + " " + call.path);
            }
            // An exact path wins; else the first template whose "{name}" segments take the
            // request's segments (they become parameters of the call).
            for (int i = 0; route == null && i < templates.size(); i++) {
                String[] t = templates.get(i);
                if ((t[0].equals(call.host) || t[0].equals(ANY_HOST)) && bindTemplate(t[1], call)) {
                    route = routes.get(t[0] + " " + t[1]);
                }
            }
            if (route == null) {
                // a host whose every path is one route (the file store of uploads)
                route = routes.get(call.host + " *");
            }
            if (route == null) {
                status = 404;
                out = envelope(false, "404", "no_route", "no route " + call.host + " " + call.path);
                note = "NO ROUTE";
            } else {
                try {
                    JsonElement result;
                    synchronized (store) {
                        result = route.handler.handle(call);
                    }
                    out = success(route.style, result);
                    if (call.rawReply != null) {
                        log(call.method + " " + call.host + " " + exchange.getRequestURI() + " -> " + call.rawStatus);
                        for (Map.Entry<String, String> h : call.replyHeaders.entrySet()) {
                            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
                        }
                        exchange.getResponseHeaders().set("Content-Type", call.rawType);
                        exchange.sendResponseHeaders(call.rawStatus, call.rawReply.length == 0 ? -1 : call.rawReply.length);
                        OutputStream os = exchange.getResponseBody();
                        try {
                            os.write(call.rawReply);
                        } finally {
                            os.close();
                        }
                        return;
                    }
                } catch (ApiError e) {
                    note = "refused " + e.errorCode + "/" + e.subCode + " " + e.getMessage();
                    if (route.style == Style.VOLLEY) {
                        out = envelope(false, e.errorCode, e.subCode, e.getMessage());
                    } else {
                        status = e.httpCode;
                        JsonObject o = new JsonObject();
                        o.addProperty("code", e.httpCode);
                        o.addProperty("message", e.getMessage());
                        out = o;
                    }
                }
            }
            log(call.method + " " + call.host + " " + exchange.getRequestURI() + " -> " + status
                    + (note.isEmpty() ? "" : " " + note));
        } catch (RuntimeException e) {
            status = 500;
            out = envelope(false, "500", "server_error", String.valueOf(e));
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 500 " + e);
            e.printStackTrace();
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        try {
            os.write(bytes);
        } finally {
            os.close();
        }
    }

    private static JsonElement success(Style style, JsonElement result) {
        switch (style) {
            case VOLLEY: {
                JsonObject o = envelope(true, "0", "", "");
                if (result != null && result.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : result.getAsJsonObject().entrySet()) {
                        o.add(e.getKey(), e.getValue());
                    }
                }
                return o;
            }
            case RETROFIT: {
                JsonObject o = new JsonObject();
                o.addProperty("code", 200);
                o.addProperty("message", "success");
                o.add("data", result == null ? JsonNull.INSTANCE : result);
                return o;
            }
            default:
                return result == null ? new JsonObject() : result;
        }
    }

    private static boolean bindTemplate(String template, Call call) {
        String[] want = template.split("/", -1);
        String[] got = call.path.split("/", -1);
        if (want.length != got.length) {
            return false;
        }
        Map<String, String> found = new java.util.LinkedHashMap<String, String>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].startsWith("{") && want[i].endsWith("}") && !got[i].isEmpty()) {
                try {
                    found.put(want[i].substring(1, want[i].length() - 1),
                            URLDecoder.decode(got[i].replace("+", "%2B"), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    found.put(want[i].substring(1, want[i].length() - 1), got[i]);
                }
            } else if (!want[i].equals(got[i])) {
                return false;
            }
        }
        call.params().putAll(found);
        return true;
    }

    static JsonObject envelope(boolean success, String errorCode, String subCode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("errorCode", errorCode);
        o.addProperty("msg", msg);
        o.addProperty("subCode", subCode);
        o.addProperty("subMsg", msg);
        return o;
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
        System.out.flush();
    }
}

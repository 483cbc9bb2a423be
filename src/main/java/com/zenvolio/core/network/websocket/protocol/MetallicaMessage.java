package com.zenvolio.core.network.websocket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The frames of the Metallica socket (see MetallicaClient for the framing).
 */
public class MetallicaMessage {

    private MetallicaMessage() {
    }

    /** A request frame: {"id":id,"route":route,"body":body}. */
    public static String encodeRequest(int id, String route, JSONObject body) throws JSONException {
        JSONObject frame = new JSONObject();
        frame.put("id", id);
        frame.put("route", route);
        frame.put("body", body);
        return frame.toString();
    }

    /** Reads a reply ({"id","body"}) or a push ({"route","body"}) frame. */
    public static Message decode(String text) throws JSONException {
        JSONObject frame = new JSONObject(text);
        int id = frame.optInt("id", 0);
        String route = frame.has("route") ? frame.getString("route") : null;
        JSONObject body = frame.optJSONObject("body");
        return new Message(id, route, body != null ? body.toString() : null);
    }

    /**
     * One frame from the server. id is the id of the request it answers (0 for a push); route is
     * the event name of a push (null for a reply).
     */
    public static class Message {

        private final int id;

        private final String route;

        private final String body;

        public Message(int id, String route, String body) {
            this.id = id;
            this.route = route;
            this.body = body;
        }

        public int getId() {
            return id;
        }

        public String getRoute() {
            return route;
        }

        /** The body as a JSON object, or null when it has none or cannot be read. */
        public JSONObject getBodyJson() {
            if (body == null) {
                return null;
            }
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return null;
            }
        }

    }

}

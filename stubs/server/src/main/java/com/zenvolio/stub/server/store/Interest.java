package com.zenvolio.stub.server.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * An interest ("world") the server offers: the object the app parses as Interest, and the tag
 * groups a role of it may choose from. Read from interests.json.
 */
public class Interest {

    public final long iid;
    public final String iname;
    public final int operateType;
    /** The app's Interest JSON (iid, iname, menuInfo, modules, ...). */
    private final JsonObject json;
    /** [{"name":..., "tags":[...]}] as the app parses InterestTagBean. */
    private final JsonArray tagGroups;

    Interest(JsonObject json, JsonArray tagGroups) {
        this.json = json;
        this.tagGroups = tagGroups == null ? new JsonArray() : tagGroups;
        this.iid = json.get("iid").getAsLong();
        this.iname = json.has("iname") ? json.get("iname").getAsString() : "";
        this.operateType = json.has("operateType") ? json.get("operateType").getAsInt() : 0;
    }

    public JsonObject toJson() {
        return json.deepCopy();
    }

    public JsonArray tagGroups() {
        return tagGroups.deepCopy();
    }
}

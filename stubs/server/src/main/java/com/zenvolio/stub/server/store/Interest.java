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
    /**
     * Permission bits every role of this world gets in its UserRole flag ("roleFlag" of
     * interests.json; bit 2 publishes simple activities, bit 3 meet-ups: ModulePageActivity).
     */
    public final long roleFlag;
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
        this.roleFlag = json.has("roleFlag") ? json.get("roleFlag").getAsLong() : 0;
    }

    public JsonObject toJson() {
        return json.deepCopy();
    }

    public JsonArray tagGroups() {
        return tagGroups.deepCopy();
    }
}

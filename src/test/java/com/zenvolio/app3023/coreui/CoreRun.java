package com.zenvolio.app3023.coreui;

import com.google.gson.JsonObject;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.stub.server.StubServer;
import com.zenvolio.stub.server.store.Store;

import java.lang.reflect.Field;

/** What the tests of the core screens read of the server stand-in, and the members they make on it. */
final class CoreRun {

    private CoreRun() {
    }

    /** What the server AppRun started holds now. */
    static Store store() throws Exception {
        Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return ((StubServer) f.get(null)).store();
    }

    /**
     * A member made the way another device of the app makes one (the register route, then its
     * role in the app's world): login name and password "secret1"; its role has chosen no tags.
     */
    static String member() throws Exception {
        AppRun.server();
        String name = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        JsonObject user = ShopRun.call("POST", "api", "/v1/registerV2/create_user", "loginName=" + name
                + "&password=secret1", "application/x-www-form-urlencoded", null);
        ShopRun.call("POST", "api", "/v1/rolesV2/create", "uid=" + user.get("uid").getAsLong()
                + "&interestIds=3023&nickname=m" + name.substring(5), "application/x-www-form-urlencoded",
                user.get("token").getAsString());
        return name;
    }
}

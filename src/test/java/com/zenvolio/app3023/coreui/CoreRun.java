package com.zenvolio.app3023.coreui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app3023.R;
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

    /** The discover tab's first page (推荐), its label row: the screen the row opens. */
    static <T extends Activity> T recommended(IndexActivity index, String label, Class<T> screen) throws Exception {
        ShopRun.tap(((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(1));
        RecyclerView labels = null;
        long end = System.currentTimeMillis() + 8000;
        for (int at = 0; labels == null || ShopRun.row(labels, label) == null; at++) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(AppRun.dump(index.getWindow().getDecorView()));
            }
            ShopRun.pump(100);
            labels = (RecyclerView) index.findViewById(R.id.rv_recommend);
            if (labels != null && labels.getAdapter() != null && labels.getAdapter().getItemCount() > 1) {
                // the labels are under the user's own card: each in turn scrolled to
                labels.scrollToPosition(1 + at % (labels.getAdapter().getItemCount() - 1));
            }
        }
        ShopRun.tap(ShopRun.row(labels, label));
        return AppRun.waitFor(screen, 5000);
    }
}

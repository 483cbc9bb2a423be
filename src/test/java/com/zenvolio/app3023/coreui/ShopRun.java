package com.zenvolio.app3023.coreui;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.fragment.ShopFragment;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.config.Url;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The shop as a user reaches it (home → 发现 → 商城 header), and what the server holds. */
final class ShopRun {

    private ShopRun() {
    }

    /** Signs in as the guest, opens 发现 and returns the mall's header once /v1/index filled it. */
    static View shopHeader() throws Exception {
        IndexActivity index = AppRun.index();
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(1).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            pump(100);
            ShopFragment shop = find(index);
            RecyclerView rv = shop == null || shop.getView() == null ? null
                    : (RecyclerView) shop.getView().findViewById(R.id.rv_shop_content);
            if (rv != null && rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.tv_filter) != null) {
                return rv.getChildAt(0);
            }
        }
        throw new AssertionError("the mall's header did not show");
    }

    private static ShopFragment find(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof ShopFragment) {
                        return (ShopFragment) c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper letting its clock move on as a device's does (drawing frames, so a
     * pending layout's barrier lifts and posted work such as ButterKnife's click debounce runs),
     * and the app's background work, for ms milliseconds.
     */
    static void pump(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * What the system does when the screen on top finishes: the one under it is paused and
     * resumed (Robolectric leaves the earlier screen as it was).
     */
    static void returnTo(Activity under) throws InterruptedException {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(under);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(under);
        pump(100);
    }

    /** A user's tap: the click, then the frames that follow it (ButterKnife lets the next one through). */
    static void tap(View view) throws InterruptedException {
        view.performClick();
        pump(100);
    }

    /** A finger drawn leftwards across the row, as ItemTouchHelper's swipe-to-delete wants. */
    static void swipeLeft(RecyclerView list, View row) throws InterruptedException {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] base = new int[2];
        list.getLocationInWindow(base);
        float y = at[1] - base[1] + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            long t = android.os.SystemClock.uptimeMillis();
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t, android.view.MotionEvent.ACTION_MOVE,
                    x - i * row.getWidth() / 10f, y, 0));
        }
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t, android.view.MotionEvent.ACTION_UP,
                x - row.getWidth(), y, 0));
        pump(1000);
    }

    /** The shown TextView under root whose text is text, or null. */
    static TextView textView(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A page as the server serves it. */
    static String raw(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Scrolls the list to its last row (a footer the small test screen does not show). */
    static void scrollToEnd(RecyclerView list) throws InterruptedException {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        pump(200);
    }

    /** The shown child of the list whose texts contain text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.dump(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Pumps until the list (reloaded or not) shows a row with text, scrolling to its last row (the
     * newest address) while none shows; returns the row (or fails).
     */
    static View waitRow(RecyclerView list, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        View row;
        while ((row = row(list, text)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no row \"" + text + "\":\n" + AppRun.dump(list));
            }
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            pump(50);
        }
        return row;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Pumps until the screen shows text (or fails). */
    static void waitText(Activity a, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!AppRun.dump(a.getWindow().getDecorView()).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ":\n"
                        + AppRun.dump(a.getWindow().getDecorView()));
            }
            pump(50);
        }
    }

    /** Pumps until the list's first row shows text (or fails). */
    static void waitFirstRow(ViewGroup list, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (list.getChildCount() == 0 || !AppRun.dump(list.getChildAt(0)).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("first row is not \"" + text + "\":\n" + AppRun.dump(list));
            }
            pump(50);
        }
    }

    /** Pumps until a toast with text appears. */
    static void waitToast(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!ShadowToast.showedToast(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast());
            }
            pump(50);
        }
    }

    /** Pumps until the latest toast starts with text; returns it. */
    static String waitToastStarting(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().startsWith(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no toast \"" + text + "...\", last: " + ShadowToast.getTextOfLatestToast());
            }
            pump(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the session's token is the one the server issued on this start (the guest
     * sign-in's reply may still be on its way when a token of an earlier start is read).
     */
    static void signedIn() throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (mall("GET", "/v1/carts", null).get("code").getAsInt() != 200) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no valid session");
            }
            pump(100);
        }
    }

    /** A mall request with the signed-in user's token, as the server answers it. */
    static JsonObject mall(String method, String path, String form) throws Exception {
        return call(method, "mall", path, form, "application/x-www-form-urlencoded", AppApplication.getAccessToken());
    }

    static JsonObject call(String method, String host, String path, String body, String type, String token)
            throws Exception {
        Request.Builder b = new Request.Builder()
                .url("http://" + host + "." + Url.BASE_DOMAIN + path)
                .header("Authorization", "bearer " + token);
        b.method(method, body == null ? null : RequestBody.create(MediaType.parse(type), body));
        okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute();
        return new JsonParser().parse(r.body().string()).getAsJsonObject();
    }

    /**
     * An unpaid order of the signed-in user, made as another of its devices would (an address,
     * then the order): its id.
     */
    static String newOrder(String pid, int num) throws Exception {
        String token = AppApplication.getAccessToken();
        call("POST", "mall", "/v1/address", "{\"receiverName\":\"王五\",\"mobile\":\"13700000000\","
                + "\"provinceId\":110000,\"cityId\":110100,\"areaId\":110105,\"address\":\"建国路1号\"}",
                "application/json", token);
        JsonArray all = mall("GET", "/v1/address", null).getAsJsonArray("data");
        String address = all.get(all.size() - 1).getAsJsonObject().get("id").getAsString();
        return call("POST", "mall", "/v1/orders/buyer", "{\"addressId\":" + address + ",\"couponId\":\"0\","
                + "\"orderProductDTOList\":[{\"productId\":\"" + pid + "\",\"productNum\":" + num + "}]}",
                "application/json", token).get("data").getAsString();
    }

    /** Pays the order as Alipay would: the app's pay request, then Alipay's notice to the server. */
    static void paidByAlipay(String oid) throws Exception {
        String info = mall("POST", "/v1/alipay/appPay/" + oid, "").get("data").getAsString();
        String trade = info.replaceAll(".*out_trade_no=([^&]*).*", "$1");
        String amount = info.replaceAll(".*total_amount=([^&]*).*", "$1");
        JsonObject r = call("POST", "mall", "/v1/alipay/notify", "out_trade_no=" + trade
                + "&trade_status=TRADE_SUCCESS&total_amount=" + amount, "application/x-www-form-urlencoded", "");
        if (r.get("code").getAsInt() != 200) {
            throw new AssertionError(r.toString());
        }
    }

    /** The shop's own account signs in (on its own device): its token. */
    static String sellerToken() throws Exception {
        return call("POST", "api", "/v1/registerV2/login", "loginName=shop-service&passWord=shop-service-pass",
                "application/x-www-form-urlencoded", "").get("access_token").getAsString();
    }
}

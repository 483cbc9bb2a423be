package com.zenvolio.app3023.coreui;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    /** A mall request with the signed-in user's token, as the server answers it. */
    static JsonObject mall(String method, String path, String form) throws Exception {
        Request.Builder b = new Request.Builder()
                .url("http://mall." + Url.BASE_DOMAIN + path)
                .header("Authorization", "bearer " + AppApplication.getAccessToken());
        b.method(method, form == null ? null : RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), form));
        okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute();
        return new JsonParser().parse(r.body().string()).getAsJsonObject();
    }
}

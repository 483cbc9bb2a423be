package com.zenvolio.app3023.feed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.core.config.Url;
import com.zenvolio.stub.server.StubServer;
import com.zenvolio.stub.server.store.FeedStore;
import com.zenvolio.stub.server.store.Store;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the feed tests: the server's data, views by text. */
final class Feeds {

    /** OSSManager's endpoint setting: uploads reach the server stand-in's object store. */
    static void ossToServer() {
        System.setProperty("zenvolio.oss.endpoint", "http://oss." + Url.BASE_DOMAIN);
    }

    private Feeds() {
    }

    static Store store() throws Exception {
        Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return ((StubServer) f.get(null)).store();
    }

    static FeedStore feeds() throws Exception {
        return store().feeds;
    }

    /** The first shown view (depth first) whose text contains text, or null. */
    static TextView text(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Pumps until a view showing text appears under root. */
    static TextView waitText(View root, String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        TextView t;
        while ((t = text(root, text)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("\"" + text + "\" not shown in\n" + AppRun.dump(root));
            }
            pass(50);
        }
        return t;
    }

    /**
     * What the user's pull-down does: the list's refresh listener runs. (PullToRefresh 2.1.1's
     * setRefreshing only shows the header, so a list opened with it loads on the pull.)
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void pullDown(PullToRefreshBase view) throws Exception {
        view.onRefreshComplete();
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
    }

    /** Lets ms pass: the main looper's clock moves on (delayed tasks run) and background work runs. */
    static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(15);
        }
    }

    /** A finger's tap on the view (down and up at its middle), for views that read touches. */
    static void tap(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(400);
    }
}

package com.zenvolio.app3023.feed;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.feed.bean.MyFeed;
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

    /** The user's pull-down on a pull-to-refresh list: a drag from its top edge, released. */
    static void pullDown(PullToRefreshBase<?> view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 485, 0));
        pass(100);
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

    /** The discover tab's last page: FeedTabFragment opens the topic "活动栏" list (type 4). */
    static FeedListActivity openTopicList(IndexActivity index) throws Exception {
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(1).performClick();
        pass(500);
        ViewGroup titles = (ViewGroup) ((ViewGroup) index.findViewById(R.id.tabs)).getChildAt(0);
        titles.getChildAt(titles.getChildCount() - 1).performClick();
        FeedListActivity list = AppRun.waitFor(FeedListActivity.class, 5000);
        pass(600);
        return list;
    }

    /** The list's publish menu, its text item, typing and sending; the result goes back to the list. */
    static FeedPublishActivity publishText(FeedListActivity list, String text) throws Exception {
        list.findViewById(R.id.rightIcon).performClick();
        pass(700);
        tap(list.findViewById(R.id.feedPublishTextLL));
        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        ((EditText) publish.findViewById(R.id.etText)).append(text);
        publish.findViewById(R.id.rightTextView).performClick();
        returnResult(list, publish);
        return publish;
    }

    /**
     * Hands a finished screen's result to the screen that started it, then ends the finished
     * screen as the system does (stopped, destroyed, its window removed), so its views are laid
     * out no more once it is destroyed.
     */
    static void returnResult(Activity caller, Activity finished) throws InterruptedException {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        end(finished);
        pass(300);
    }

    /** What the system does with a finished screen: it is paused, stopped and destroyed, its window removed. */
    static void end(Activity finished) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        system.callActivityOnPause(finished);
        system.callActivityOnStop(finished);
        system.callActivityOnDestroy(finished);
        finished.getWindowManager().removeViewImmediate(finished.getWindow().getDecorView());
    }

    /** Pumps until the server holds a post of the role with this text. */
    static FeedStore.Post waitPost(final long roleId, final String text, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            synchronized (store()) {
                for (FeedStore.Post p : feeds().page(new FeedStore.PostFilter() {
                    public boolean accept(FeedStore.Post p) {
                        return p.senderRoleId == roleId && text.equals(p.text);
                    }
                }, 0, 1)) {
                    return p;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the server holds no post \"" + text + "\"");
            }
            pass(50);
        }
    }

    /** The posts a feed list shows, top first (its header and footer rows left out). */
    static java.util.List<MyFeed> rows(ListView list) {
        java.util.List<MyFeed> out = new java.util.ArrayList<MyFeed>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MyFeed) {
                out.add((MyFeed) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /** Clicks the n-th (from 0) clickable text of the dialog shown last (its labels are hidden). */
    static void clickInDialog(int n) throws InterruptedException {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        java.util.List<TextView> found = new java.util.ArrayList<TextView>();
        clickable(d.getWindow().getDecorView(), found);
        found.get(n).performClick();
        pass(200);
    }

    private static void clickable(View v, java.util.List<TextView> out) {
        if (v instanceof TextView && v.hasOnClickListeners()) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clickable(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps a post's row in a feed list. */
    static void clickRow(ListView list, long feedId) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof MyFeed && ((MyFeed) o).getFeedId() == feedId) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row of post " + feedId);
    }

    /** Lets time pass until the condition holds. */
    static void until(java.util.concurrent.Callable<Boolean> condition, long ms, String what) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            pass(50);
        }
    }

    /** The intent the app started last for a result to an activity of cls (earlier ones skipped). */
    static android.content.Intent startedForResult(Activity from, Class<?> cls) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                return next.intent;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started for a result");
    }

    /** A picture file as the gallery or camera would hand it over. */
    static java.io.File picture(int color) throws java.io.IOException {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(),
                "pic" + System.nanoTime() + ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(120, 80, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * The phone is unlocked (USER_PRESENT): the app's RunServiceReceiver starts its ChatService,
     * which is then run the way the system would, from the Intent the app gave.
     */
    static void userPresent() throws InterruptedException {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_USER_PRESENT));
        pass(200);
        android.content.Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(com.zenvolio.core.chat.service.ChatService.class.getName())) {
                org.robolectric.Robolectric.buildService(com.zenvolio.core.chat.service.ChatService.class, started)
                        .create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("ChatService was not started");
    }

    /** A form POST to the api host as the signed-in user, as another client of the server would send it. */
    static com.google.gson.JsonObject api(String path, String... kv) throws Exception {
        long rid = com.zenvolio.app.app.AppApplication.getCurrentUserRole(3023L).getId();
        StringBuilder form = new StringBuilder("baseRoleId=" + rid);
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Url.HEAD_SERVER_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Authorization", "bearer " + com.zenvolio.app.app.AppApplication.getAccessToken());
        java.io.OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        com.google.gson.JsonObject o = new com.google.gson.JsonParser().parse(in.next()).getAsJsonObject();
        in.close();
        return o;
    }
}

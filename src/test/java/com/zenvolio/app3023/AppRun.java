package com.zenvolio.app3023;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.start.IntroductionActivity;
import com.zenvolio.app.app.AppApplication;
import com.android.volley.RequestQueue;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.network.restful.RequestManager;

import com.zenvolio.core.config.Url;
import com.zenvolio.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app the way a user meets it: the server stand-in, started screens, their views. */
public final class AppRun {

    private static StubServer server;

    private AppRun() {
    }

    /**
     * What a new process of the app would start from: BaseApplication's static caches of the
     * session (token, user, roles, open databases) are dropped, so the app reads back what it
     * stored. Robolectric keeps static fields from one test to the next.
     */
    public static void dropSessionCache() throws IllegalAccessException {
        for (Field field : BaseApplication.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                    && !field.getName().equals("appContext") && !field.getName().equals("initialized")) {
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == long.class ? (Object) 0L : type == int.class ? (Object) 0
                        : type == boolean.class ? (Object) false : null);
            }
        }
    }

    /** A new install's process: no singleton holds an earlier test's context, receivers, SDK connections or device readings. */
    public static void dropSingletons() throws Exception {
        ChatManager.closeAllClients("the test ended");
        for (String[] single : new String[][] {
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
                {"com.zenvolio.core.pay.WeixinShare", "instance"},
                {"com.zenvolio.core.weibo.WeiboShare", "instance"},
                {"com.zenvolio.app.login.wechat.WeChatLogin", "instance"},
                {"com.facebook.device.yearclass.YearClass", "mYearCategory"},
                {"com.zenvolio.core.network.websocket.api.MetallicaApi", "singleInstance"},
                {"com.zenvolio.ffmpeg.FfmpegExecutor", "instance"},
                {"com.zenvolio.core.video.live.upload.UploadService", "destroyed"},
                {"com.zenvolio.core.video.live.upload.UploadService", "uploading"}}) {
            Field field = Class.forName(single[0]).getDeclaredField(single[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // the chat service's process-wide state: its instance, listeners of closed screens, heartbeat
        for (Field field : ChatService.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getName().equals("heartbeatTimer")) {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof java.util.TimerTask) {
                    ((java.util.TimerTask) value).cancel();
                }
                field.set(null, field.getType() == long.class ? (Object) 0L
                        : value instanceof List ? new ArrayList<Object>() : null);
            }
        }
    }

    /** Starts the server stand-in on the port of the Url setting, unless one already listens there. */
    public static synchronized void server() throws IOException {
        if (server != null) {
            return;
        }
        String domain = Url.BASE_DOMAIN;
        int port = domain.contains(":") ? Integer.parseInt(domain.substring(domain.indexOf(':') + 1)) : 80;
        try {
            server = StubServer.start(port);
        } catch (BindException alreadyRunning) {
            // the README's server command (or an earlier test class) holds the port
        }
    }

    /**
     * Signs in the way a first start does (the guide pages sign in as the guest account) and
     * returns the guide screen once the session holds a token and a current role.
     */
    public static IntroductionActivity signInAsGuest() throws Exception {
        server();
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (TextUtils.isEmpty(AppApplication.getAccessToken()) || AppApplication.getCurrentUser() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("guest sign-in did not finish");
            }
            pump(50);
        }
        pump(200);
        return intro;
    }

    /** Signs in as the guest and taps the last guide page, as a first start does: the home screen. */
    public static IndexActivity index() throws Exception {
        IntroductionActivity intro = signInAsGuest();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.guide_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pump(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        return waitFor(IndexActivity.class, 5000);
    }

    /** Runs the main looper and the app's background work until the app starts an activity of cls. */
    public static <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, next).setup().get();
            }
            if (next != null) {
                System.out.println("[app] started, not followed: " + next);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started within " + timeoutMs + " ms");
    }

    /** Runs the app until every Volley request it sent has been answered, at most timeoutMs. */
    public static void settle(long timeoutMs) throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(RequestManager.getRequestQueue());
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            step();
            synchronized (requests) {
                if (requests.isEmpty()) {
                    return;
                }
            }
        } while (System.currentTimeMillis() < end);
        synchronized (requests) {
            System.out.println("[test] settle: " + requests.size() + " requests still unanswered after " + timeoutMs + " ms");
        }
    }

    /** Runs the app until the condition holds; fails saying what it waited for after timeoutMs. */
    public static void until(String what, long timeoutMs, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + timeoutMs + " ms for " + what);
            }
            step();
        }
    }

    /** Runs the main looper and the app's background work for ms milliseconds. */
    public static void pump(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** One step of a running app: what the main looper holds now runs, then the background threads get 20 ms. */
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Lets ms of the app's own time pass at once: the main looper's clock moves on and the work
     * the app posted for that time (delayed posts, timeouts, animations' ends) runs.
     */
    public static void pass(long ms) throws InterruptedException {
        Thread.sleep(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown views, one per line, indented by depth: class, id name and text. */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

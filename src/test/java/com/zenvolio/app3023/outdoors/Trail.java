package com.zenvolio.app3023.outdoors;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.image.imagepicker.ImagePickerActivity;
import com.zenvolio.app.view.common.MonthView;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.stub.server.StubServer;
import com.zenvolio.stub.server.store.OutdoorsStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the outdoor tests: the server's data, the 户外 world, views found by their text. */
public final class Trail {

    private Trail() {
    }

    /**
     * The app runs for ms (real time) with its clock moving along, so its delayed work (a list's
     * refresh 500 ms after it shows, a pager's delayed page) runs as on a device.
     */
    static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            AppRun.pass(50);
            AppRun.pump(30);
        } while (System.currentTimeMillis() < end);
    }

    static Store store() throws Exception {
        Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return ((StubServer) f.get(null)).store();
    }

    /** The app runs (its clock moving along) until the requests it sent meanwhile are answered, at most 3 s. */
    static void loaded() throws Exception {
        run(300);
        AppRun.settle(3000);
        run(100);
    }

    static OutdoorsStore outdoors() throws Exception {
        return OutdoorsStore.of(store());
    }

    /** From a home screen: the drawer, the 户外 world; its home screen (channel tab first). */
    static IndexActivity world(IndexActivity index) throws Exception {
        return world(index, "户外");
    }

    /** From a home screen: the drawer, the world named name (a row of the user's roles); its home screen. */
    public static IndexActivity world(IndexActivity index, String name) throws Exception {
        index.findViewById(R.id.leftIcon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        run(300);
        // the drawer's world rows (RoleMenuView) show one by one as they animate in
        ViewGroup rows = (ViewGroup) index.findViewById(R.id.drawer_id);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i).findViewById(R.id.menu_item_txt);
            if (name.contentEquals(row.getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        IndexActivity world = AppRun.waitFor(IndexActivity.class, 5000);
        run(500);
        return world;
    }

    /** The channel tab's page titled name, shown and loaded. */
    static void tab(Activity a, String name) throws Exception {
        click(a.findViewById(R.id.tabs), name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        loaded();
    }

    /** The page of a fragment class among the channel tab's pages (the ViewPager keeps them all). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
            if (f.isAdded()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(c)) {
                        return (T) c;
                    }
                }
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /** The list refreshes as after a pull down (its refresh listener runs); the reply is waited for. */
    static void pull(final PullToRefreshBase list) throws Exception {
        run(300);
        list.onRefreshComplete();
        list.setRefreshing(true);
        until(5000, () -> !list.isRefreshing()); // the app ends the refresh when the reply is shown
        run(100);
    }

    /** The rows of a pulled list (header and footer rows included), after a pull. */
    static ListView pulled(View page) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.info_list);
        pull(list);
        return rows(page);
    }

    /** The rows of a page's list as shown now. */
    static ListView rows(View page) {
        return layout(((PullToRefreshListView) page.findViewById(R.id.info_list)).getRefreshableView());
    }

    /**
     * Taps the item showing label in a list or grid under root (its OnItemClickListener runs),
     * once the list shows it (the app runs, the list laid out again, for at most 5 s).
     */
    static void item(View root, String label) throws InterruptedException {
        AdapterView<?> list = itemParent(root, label);
        for (long end = System.currentTimeMillis() + 5000; list == null && System.currentTimeMillis() < end; ) {
            run(50);
            list = itemParent(layout(root), label);
        }
        if (list == null) {
            throw new AssertionError("no item \"" + label + "\" in\n" + AppRun.dump(root));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), label) != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
    }

    private static AdapterView<?> itemParent(View v, String label) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> found = itemParent(g.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
            if (v instanceof AdapterView && text(v, label) != null) {
                return (AdapterView<?>) v;
            }
        }
        return null;
    }

    /** Swipes the list's banner pager to the banner named name and taps it. */
    public static void banner(View list, String name) throws Exception {
        ViewPager pager = (ViewPager) list.findViewById(R.id.adv_pager);
        TextView caption = (TextView) list.findViewById(R.id.module_name_tv);
        for (int i = 0; i < pager.getAdapter().getCount() && !name.contentEquals(caption.getText()); i++) {
            pager.setCurrentItem(i, false);
            run(100);
        }
        layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no banner " + name);
    }

    /** Lays a list out on a tall screen, so that its rows exist. */
    static <V extends View> V layout(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, 4000);
        return v;
    }

    /**
     * The H5 page calls a handler of the app's JS bridge, as its script does through
     * window.WebViewJavascriptBridge (the message reaches the bridge's JavascriptInterface).
     */
    static void h5(WebView web, String handler, String data) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("__zenvolioBridge");
        Method send = bridge.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        JSONObject m = new JSONObject();
        m.put("handlerName", handler);
        m.put("data", data == null ? "" : data);
        m.put("callbackId", "cb_" + System.nanoTime());
        send.invoke(bridge, m.toString());
        run(150);
    }

    /** What the page of an activity or meet-up knows of it: the server's record (ActivityInfo). */
    static String info(OutdoorsStore.Act a) {
        JsonObject o = a.info.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("iid", a.iid);
        o.addProperty("activityType", a.type);
        o.addProperty("leaderRid", a.leaderRid);
        o.addProperty("leaderUid", a.leaderUid);
        return o.toString();
    }

    /**
     * What the system does when a screen started for a result finishes: its result reaches the
     * screen that started it.
     */
    static void result(Activity caller, Activity callee) throws InterruptedException {
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(caller).getNextStartedActivityForResult();
        } while (r != null && !callee.getClass().getName().equals(r.intent.getComponent().getClassName()));
        if (r == null) {
            throw new AssertionError(callee.getClass().getSimpleName() + " was not started for a result");
        }
        shadowOf(caller).receiveResult(r.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        run(150);
    }

    /** A new user, signed up through the app, on the 搜索 tab of the home world, having searched for word. */
    static View search(IndexActivity index, String word) throws Exception {
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(2).performClick();
        loaded();
        index.findViewById(R.id.input_animation_tv).performClick();
        run(400);
        ((EditText) index.findViewById(R.id.input_et)).setText(word);
        index.findViewById(R.id.cancel).performClick();
        run(300); // the results' rows are waited for by item()
        return layout(index.findViewById(R.id.search_result));
    }

    /** The first day of the month a month view shows. */
    static Calendar shownMonth(MonthView view) throws Exception {
        Field y = MonthView.class.getDeclaredField("year");
        Field m = MonthView.class.getDeclaredField("month");
        y.setAccessible(true);
        m.setAccessible(true);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((Integer) y.get(view), (Integer) m.get(view), 1);
        return c;
    }

    /** Taps a day of a month view (laid out 700 wide) where its cell is drawn. */
    static void tapDay(MonthView view, int year, int month, int day) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 700, view.getMeasuredHeight());
        Field start = MonthView.class.getDeclaredField("weekStart");
        start.setAccessible(true);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        int offset = (first.get(Calendar.DAY_OF_WEEK) - (Integer) start.get(view) + 7) % 7;
        int cell = offset + day - 1;
        int rowHeight = view.getMeasuredHeight() / ((offset + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7);
        float x = (cell % 7) * 100 + 50;
        float y = (cell / 7) * rowHeight + rowHeight / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        run(100);
    }

    /**
     * A new user who has joined the 户外 world: signed up through the app, then an activity found
     * by search, whose page's 加入 button (joinInterest) makes the user's role in the world.
     */
    static SignUp member() throws Exception {
        return member("夜徒步", "西湖夜徒步", 3100);
    }

    /** A new user who has joined world iid on the page of its activity title, found by search for word. */
    public static SignUp member(String word, String title, long iid) throws Exception {
        SignUp user = SignUp.newUser();
        join(user.index, word, title, iid);
        return user;
    }

    /** The signed-in user on its home screen joins world iid on the page of its activity title, found by search for word. */
    public static void join(IndexActivity index, String word, String title, long iid) throws Exception {
        item(search(index, word), title);
        EventInfoActivity page = AppRun.waitFor(EventInfoActivity.class, 3000);
        h5((WebView) page.findViewById(R.id.webView), "joinInterest", "{\"iid\":" + iid + "}");
        until(5000, () -> AppApplication.getUserRole(iid) != null); // the role is made
        page.finish();
    }

    /** Answers the image picker the way ImagePickerActivity does: one image file (one picked). */
    static void pickImage(Activity caller, int color) throws Exception {
        answer(caller, ImagePickerActivity.class, new Intent().putExtra("extra_single_image_path", image(color)));
    }

    /** Answers the multiple-image picker: the picked files. */
    static void pickImages(Activity caller, int... colors) throws Exception {
        String[] paths = new String[colors.length];
        for (int i = 0; i < colors.length; i++) {
            paths[i] = image(colors[i]);
        }
        answer(caller, ImagePickerActivity.class, new Intent().putExtra("extra_multiple_images_path", paths));
    }

    /** A picture file in the app's cache, as the picker or camera leaves one. */
    static String image(int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** The screen the caller started for a result (of class cls) answers OK with data. */
    static void answer(Activity caller, Class<?> cls, Intent data) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        if (started == null || !cls.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("opened " + (started == null ? null : started.intent));
        }
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, data);
        run(150);
    }

    /** A meet-up another user of the world published (kept by the server as its create route does). */
    static OutdoorsStore.Act othersMate(String title, String leader) throws Exception {
        Store store = store();
        User other = store.createUser("o" + System.nanoTime(), "pw");
        Role role = store.createRole(other, 3100, leader, 1, null);
        OutdoorsStore.Act mate = outdoors().newAct(OutdoorsStore.MATE, role);
        mate.info.addProperty("title", title);
        mate.info.addProperty("address", "灵隐寺");
        mate.info.addProperty("startTime", System.currentTimeMillis() + 3 * OutdoorsStore.DAY_MS);
        mate.info.addProperty("tags", "徒步");
        mate.info.addProperty("poster", "");
        mate.info.addProperty("leaderName", leader);
        mate.info.addProperty("leaderPhone", "13700000000");
        mate.info.addProperty("mateNum", 2);
        mate.info.addProperty("mateType", 1);
        mate.info.addProperty("costType", 2);
        mate.info.addProperty("dataType", 2);
        return mate;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the app until the check holds (the reply it waits for has been handled). */
    static void until(long ms, Check check) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + ms + " ms");
            }
            run(50);
        }
    }

    /**
     * Runs the app, its clock moving along (a screen opened after a delayed post), until it starts
     * a screen of class cls; that screen is built with the app's Intent.
     */
    static <T extends Activity> T opened(Class<T> cls, long ms) throws Exception {
        until(ms, () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
        });
        return AppRun.waitFor(cls, 1000);
    }

    /** Runs the app until the latest toast says text. */
    static void untilToast(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(toast())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("toast \"" + text + "\" not shown, last: " + toast());
            }
            run(50);
        }
    }

    /** Waits until the list under root no longer shows text. */
    static void waitGone(View root, String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (text(relaid(root), text) != null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("\"" + text + "\" still shown in\n" + AppRun.dump(root));
            }
            run(50);
        }
    }

    /** A list is laid out again (its rows follow its data); other views stay as they are. */
    private static View relaid(View root) {
        return root instanceof AdapterView || root instanceof RecyclerView ? layout(root) : root;
    }

    /** The first shown view (depth first) whose text is text, else the first that holds it. */
    static TextView text(View view, String text) {
        TextView t = text(view, text, true);
        return t != null ? t : text(view, text, false);
    }

    private static TextView text(View view, String text, boolean exact) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (exact ? text.contentEquals(((TextView) view).getText())
                : ((TextView) view).getText().toString().contains(text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text, exact);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text, or its nearest parent that takes clicks. */
    public static void click(View root, String label) {
        View v = text(root, label);
        if (v == null) {
            throw new AssertionError("no \"" + label + "\" in\n" + AppRun.dump(root));
        }
        while (!v.hasOnClickListeners() && v != root && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The direct child of list (a row) that shows text. */
    static View row(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), label) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + label + "\" in\n" + AppRun.dump(list));
    }

    static void dialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        click(d.getWindow().getDecorView(), label);
    }

    /** The window of the dialog shown last. */
    static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        return d.getWindow().getDecorView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the screen shows text. */
    static void waitText(Activity a, String text, long ms) throws InterruptedException {
        waitText(a.getWindow().getDecorView(), text, ms);
    }

    static void waitText(View root, String text, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (text(relaid(root), text) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("\"" + text + "\" not shown in\n" + AppRun.dump(root));
            }
            run(50);
        }
    }
}

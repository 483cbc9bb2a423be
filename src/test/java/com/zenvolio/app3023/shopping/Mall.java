package com.zenvolio.app3023.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.core.config.Url;
import com.zenvolio.stub.server.StubServer;
import com.zenvolio.stub.server.store.MallStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.robolectric.Shadows.shadowOf;

/** The shopping screens as the app opens them, and what the mall (MallStore) holds. */
final class Mall {

    private Mall() {
    }

    /**
     * A new user signed up and in (SignUp.newUser), then what the system does with the screens
     * the sign-up finished: they are destroyed and their windows removed (Robolectric leaves them
     * alive, their receivers still registered).
     */
    static com.zenvolio.app3023.server.SignUp newUser() throws Exception {
        com.zenvolio.app3023.server.SignUp user = com.zenvolio.app3023.server.SignUp.newUser();
        Field f = com.zenvolio.core.activity.BaseActivity2.class.getDeclaredField("activities");
        f.setAccessible(true);
        for (Object a : new java.util.ArrayList<Object>((java.util.List<?>) f.get(null))) {
            if (((Activity) a).isFinishing()) {
                destroy((Activity) a);
            }
        }
        return user;
    }

    /**
     * The phone is unlocked (the app's RunServiceReceiver asks for the chat service) and the
     * services the app asked for run, as the system runs them; waits for the chat socket.
     */
    static void chatOnline() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppRun.pump(200);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (com.zenvolio.core.chat.service.ChatService.class.getName().equals(i.getComponent().getClassName())) {
                org.robolectric.Robolectric.buildService(com.zenvolio.core.chat.service.ChatService.class, i).create().startCommand(0, 1);
            }
        }
        for (long end = System.currentTimeMillis() + 15000; !com.zenvolio.core.chat.service2.ChatManager.isChatConnected(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("chat socket not connected");
            }
            AppRun.pump(100);
        }
        AppRun.pump(500);
    }

    /** What the system does with a finished screen: destroyed, its window removed. */
    static void destroy(Activity a) {
        if (a.isDestroyed()) {
            return;
        }
        try {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
            a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
        } catch (RuntimeException gone) {
            // a window never drawn, or one of an earlier test's looper
            a.getWindow().getDecorView().setVisibility(View.GONE);
        }
    }

    static MallStore store() throws Exception {
        return MallStore.of(server());
    }

    static com.zenvolio.stub.server.store.Store server() throws Exception {
        Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return ((StubServer) f.get(null)).store();
    }

    /** The role the screen acts as (its interest's role), as the screens send it. */
    static long rid(Activity a) {
        return AppApplication.getUserRole(((com.zenvolio.core.activity.BaseActivity2) a).getInterestId2()).getId();
    }

    /** Lays the screen out on a 480x800 window, as a device draws it (lists make their rows). */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static String screen(Activity a) {
        layout(a);
        return AppRun.dump(a.getWindow().getDecorView());
    }

    /**
     * 50 ms of a running app, its own clock included (AppRun.pump leaves the main looper's clock
     * still): the screens' delayed posts (a list's refresh started 500 ms after it opens) run.
     */
    static void tick() throws InterruptedException {
        AppRun.pass(50);
        AppRun.pump(50);
    }

    /** Pumps until the screen shows text (or fails). */
    static void waitText(Activity a, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!screen(a).contains(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ":\n" + screen(a));
            }
            tick();
        }
    }

    /** Pumps until a toast with text shows; the toasts shown so far are then forgotten. */
    static void waitToast(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!ShadowToast.showedToast(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast());
            }
            tick();
        }
        ShadowToast.reset();
    }

    /** The shown child of the group whose texts contain text (searched after a layout). */
    static View row(Activity a, ViewGroup list, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            layout(a);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRun.dump(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            tick();
        }
        throw new AssertionError("no row \"" + text + "\":\n" + AppRun.dump(list));
    }

    /** A tap on the list's row that shows text. */
    static void tapRow(Activity a, AdapterView<?> list, String text) throws InterruptedException {
        View row = row(a, list, text);
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /**
     * The screen the activity just started for a result, built from the app's own Intent
     * (Robolectric records every start in one list: earlier plain starts are passed over).
     */
    static <T extends Activity> T started(Activity from, Class<T> cls) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
            if (r == null) {
                tick();
            } else if (cls.getName().equals(r.intent.getComponent().getClassName()) && r.requestCode >= 0) {
                return org.robolectric.Robolectric.buildActivity(cls, r.intent).setup().get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started for a result");
    }

    /** The finished screen's result handed to the one that started it (what the system does). */
    static void answer(Activity from, Activity finished) throws InterruptedException {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppRun.pump(100);
    }

    /** Fills the address form, the region picked through the three levels of the app's picker. */
    static void fillAddress(Activity form, String name, String phone, String detail) throws Exception {
        ((android.widget.EditText) form.findViewById(com.zenvolio.app3023.R.id.edtName)).setText(name);
        ((android.widget.EditText) form.findViewById(com.zenvolio.app3023.R.id.edtPhone)).setText(phone);
        ((android.widget.EditText) form.findViewById(com.zenvolio.app3023.R.id.detailedAddressEdt)).setText(detail);
        form.findViewById(com.zenvolio.app3023.R.id.areaPanel).performClick();
        Activity province = started(form, com.zenvolio.app.module.shopping.activity.address.CitiesActivityFirstLevel.class);
        tapRow(province, (AdapterView<?>) province.findViewById(com.zenvolio.app3023.R.id.listView), "北京市");
        Activity city = started(province, com.zenvolio.app.module.shopping.activity.address.CitiesActivitySecondLevel.class);
        tapRow(city, (AdapterView<?>) city.findViewById(com.zenvolio.app3023.R.id.listView), "市辖区");
        Activity county = started(city, com.zenvolio.app.module.shopping.activity.address.CitiesActivityThreeLevel.class);
        tapRow(county, (AdapterView<?>) county.findViewById(com.zenvolio.app3023.R.id.listView), "朝阳区");
        answer(city, county);
        answer(province, city);
        answer(form, province);
    }

    /** The next screen the app starts, as it starts it, or null. */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the button of the shown dialog whose text is label. */
    static void tapDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !tap(d.getWindow().getDecorView(), label)) {
            throw new AssertionError("no dialog button " + label);
        }
    }

    /** Taps the view of the shown dialog with this id. */
    static void tapDialogView(int id) throws InterruptedException {
        AppRun.pump(200);
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d == null || !d.isShowing() ? null : d.getWindow().getDecorView().findViewById(id);
        if (v == null) {
            throw new AssertionError("no dialog showing a view " + id);
        }
        v.performClick();
        AppRun.pump(200);
    }

    private static boolean tap(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A message of the goods page's script to the app (what its WebViewJavascriptBridge sends
     * through the page's JavaScript interface): the app's handler of that name runs.
     */
    static void bridge(android.webkit.WebView web, String handler, String data) throws Exception {
        Object js = shadowOf(web).getJavascriptInterface("__zenvolioBridge");
        java.lang.reflect.Method send = js.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        org.json.JSONObject message = new org.json.JSONObject();
        message.put("handlerName", handler);
        message.put("data", data);
        send.invoke(js, message.toString());
        AppRun.pump(100);
    }

    /**
     * An order of one goods placed for the role as the order confirmation places it (its address,
     * then the order); paid ones paid as the app reports a WeChat payment. Returns the order.
     */
    static MallStore.Order order(long rid, long goodsId, boolean paid) throws Exception {
        return order(rid, String.valueOf(goodsId), paid);
    }

    /** As order(rid, goodsId, paid), for a goods code (a distributor's shared "id-rid" code). */
    static MallStore.Order order(long rid, String goodsCode, boolean paid) throws Exception {
        return order(rid, goodsCode, paid, AppApplication.getAccessToken());
    }

    /** As order(rid, goodsCode, paid), placed by another user's app (that user's token). */
    static MallStore.Order order(long rid, String goodsCode, boolean paid, String token) throws Exception {
        String address = java.net.URLEncoder.encode(
                "{\"province\":\"北京市\",\"city\":\"市辖区\",\"county\":\"东城区\",\"detail\":\"东四北大街一号\"}", "UTF-8");
        page("/shop/address/add", "rid=" + rid + "&name=%E8%B5%B5%E5%85%AD&mobile=13600136000&address=" + address, token);
        long addressId = store().addressesOf(rid).get(0).id;
        page("/shop/indent/create", "rid=" + rid + "&type=1&num=1&key=" + goodsCode + "&addressId=" + addressId, token);
        MallStore.Order o = store().ordersOf(rid).get(0);
        if (paid) {
            page("/order.wechat.create", "rid=" + rid + "&gid=" + o.id, token);
            page("/shop/indent/update", "rid=" + rid + "&id=" + o.id + "&status=10", token);
        }
        return o;
    }

    /** A request of the goods page (the shop's H5 page, which the WebView would run) with the user's token. */
    static String page(String path, String form) throws Exception {
        return page(path, form, AppApplication.getAccessToken());
    }

    /** As page(path, form), as another user's app sends it (that user's token). */
    static String page(String path, String form, String token) throws Exception {
        Request request = new Request.Builder().url("http://mall." + Url.BASE_DOMAIN + "/api" + path)
                .header("Authorization", "bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}

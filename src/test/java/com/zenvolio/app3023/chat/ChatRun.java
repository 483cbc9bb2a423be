/*
 * Sets up users for the chat tests and drives the app through them. Accounts are made with the
 * server's REST routes, the app is signed in through its real login screen, and the services it
 * asks for are started by hand. A second user runs as a Peer that asks the gate for a connector,
 * enters there with its token, and queues every push for next() to filter. The usual order is
 * signUp, befriend, signIn, then runChatService or unlock before a test relies on the socket.
 */
package com.zenvolio.app3023.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.websocket.api.MetallicaApi;
import com.zenvolio.core.network.websocket.protocol.MetallicaMessage;
import com.zenvolio.core.network.websocket.socket.MetallicaClient;
import com.zenvolio.core.network.websocket.socket.OnDataHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static org.robolectric.Shadows.shadowOf;

/** Users of the chat tests: sign-up over REST, the app signed in as one, a second user's socket. */
final class ChatRun {

    /**
     * Seeded from the clock so login names differ between runs against the same server, and atomic
     * so concurrent signUps never share a value.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 10000000);

    private ChatRun() {
    }

    /**
     * Filled by signUp from the server's replies; login and password are what signIn types, and
     * avatar, when set, goes out with Peer.say.
     */
    static final class Account {
        String login;
        String password = "secret1";
        String nick;
        String avatar;
        String token;
        long uid;
        long rid;
    }

    /** A new account with a role in the app's interest, made through the server's own routes. */
    static Account signUp(String nick) throws Exception {
        AppRun.server();
        Account a = new Account();
        // An 11-character phone-style login: SEQ reduced mod 100000000 and zero-padded to 8
        // digits, so 1234568 gives 13901234568.
        a.login = "139" + String.format("%08d", SEQ.incrementAndGet() % 100000000);
        a.nick = nick;
        // Registration needs no token, so a null token and role 0 are passed; the reply's token
        // then authorizes the role creation.
        JsonObject u = api(null, 0, "/v1/registerV2/create_user", "loginName", a.login, "password", a.password);
        a.token = u.get("token").getAsString();
        a.uid = u.get("uid").getAsLong();
        JsonObject r = api(a.token, 0, "/v1/rolesV2/create", "uid", "" + a.uid, "interestIds", "3023", "nickname", nick);
        // The first role in the reply is taken as the new role in interest 3023.
        a.rid = r.getAsJsonArray("roles").get(0).getAsJsonObject().get("id").getAsLong();
        return a;
    }

    /** A form POST as the user (token, role) to the api host; a refused one fails the test. */
    static JsonObject api(String token, long rid, String path, String... kv) throws Exception {
        // baseRoleId always leads the form; each following pair appends a key as given and its
        // value URL-encoded, so kv must hold an even count.
        StringBuilder form = new StringBuilder("baseRoleId=" + rid);
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Url.HEAD_SERVER_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("Authorization", "bearer " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A status of 400 or above is read from the error stream, so the server's JSON reason can
        // still be parsed and reported.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        JsonObject o = new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
        // A reply whose success is false fails the test with the path and the whole reply.
        if (!o.get("success").getAsBoolean()) {
            throw new AssertionError(path + " refused: " + o);
        }
        return o;
    }

    /** Signs the app in on its login screen; the home screen it then opens. */
    static IndexActivity signIn(Account a) throws Exception {
        // Closes the chat clients left from an earlier test before the new sign-in.
        ChatManager.closeAllClients("next test");
        AppRun.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", 2)).setup().get();
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(a.login);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(a.password);
        login.findViewById(R.id.loginBtn).performClick();
        // Waits up to 15 seconds for the home screen the login opens; the short pump then lets its
        // first work run.
        IndexActivity index = SignUp.home(15000);
        AppRun.pump(300);
        return index;
    }

    /** Runs the services the app asked to start, as the system would; waits for the chat socket. */
    static void runChatService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every started service from the application's shadow; only ChatService intents are
        // created and started, and the others are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (ChatService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(ChatService.class, i).create().startCommand(0, 1);
            }
        }
        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 seconds for the socket, then pumps 500 ms more so work queued on
        // connecting can run.
        while (!ChatManager.isChatConnected()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("chat socket not connected");
            }
            AppRun.pump(100);
        }
        AppRun.pump(500);
    }

    /** a asks b to be friends through the server; b (on the socket) accepts with the code it was pushed. */
    static void befriend(Account a, Peer b) throws Exception {
        api(a.token, a.rid, "/v1/friends/apply", "applyId", "" + b.account.rid, "message", "hi");
        // Event 30001 is the push to b carrying the verify code that b's acceptance must send
        // back.
        String code = b.next(30001).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("applyFriend").getString("verifyCode");
        api(b.account.token, b.account.rid, "/v1/friends/accept", "friendsId", "" + a.rid, "verifyCode", code);
    }

    /** Taps the first row of the list whose contact's nickname, or row's shown text, holds the text. */
    static void tapRow(android.widget.AbsListView list, String text) throws Exception {
        AppRun.pump(200);
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            // A Contact item is matched by nickname, and any other item by the text dump of a row
            // view the adapter makes for it.
            String s = o instanceof com.zenvolio.core.database.bean.Contact
                    ? ((com.zenvolio.core.database.bean.Contact) o).getNickename()
                    : AppRun.dump(adapter.getView(i, null, list));
            if (s != null && s.contains(text)) {
                // Passes the on-screen child at the same index when the list has that many
                // children, and null as the view otherwise.
                list.performItemClick(list.getChildCount() > i ? list.getChildAt(i) : null, i, adapter.getItemId(i));
                AppRun.pump(200);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the view showing the text in the dialog shown last. */
    static void tapInDialog(String text) throws Exception {
        AppRun.pump(100);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText collects views whose text contains the text, so the loop keeps only an
        // exact match; each found view is cast to TextView.
        d.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : found) {
            if (text.equals(((android.widget.TextView) v).getText().toString())) {
                v.performClick();
                AppRun.pump(200);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + AppRun.dump(d.getWindow().getDecorView()));
    }

    /** Answers the image picker the screen opened the way ImagePickerActivity does: one image file. */
    static void pickImage(Activity screen) throws Exception {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A 64 by 64 PNG named by nanoTime in the cache directory, returned under
        // extra_single_image_path as a single path rather than an array.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + System.nanoTime() + ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff33aa66);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_single_image_path", file.getPath()));
        AppRun.pump(200);
    }

    /** Uploads go to the server stand-in's object store (OSSManager's endpoint setting). */
    static void ossToServer() {
        // A system property, so it stays set for the rest of the run, including later tests.
        System.setProperty("zenvolio.oss.endpoint", "http://oss." + Url.BASE_DOMAIN);
    }

    /** The server's own view of the circles (ChatStore of the stand-in the tests run against). */
    static com.zenvolio.stub.server.store.ChatStore chatStore() throws Exception {
        java.lang.reflect.Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return com.zenvolio.stub.server.store.ChatStore.of(((com.zenvolio.stub.server.StubServer) f.get(null)).store());
    }

    /** The phone is unlocked: the app's RunServiceReceiver starts the chat service. */
    static void unlock() throws Exception {
        // The broadcast reaches the app's receiver, which asks for the chat service;
        // runChatService then starts it and waits for the socket.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppRun.pump(200);
        runChatService();
    }

    /** Pumps until a row the list's adapter makes shows the text; that row. */
    static android.view.View waitRow(android.widget.AbsListView list, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            android.widget.ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Each pass makes new row views from the adapter instead of reading the list's
                // children, so rows off screen are found too; the returned view is not attached to
                // the list.
                android.view.View row = adapter.getView(i, null, list);
                if (AppRun.dump(row).contains(text)) {
                    return row;
                }
            }
            AppRun.pump(100);
        }
        throw new AssertionError("no row " + text);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass changes the caller's intent in place; setup takes the screen through create,
        // start and resume.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** A second user on the chat socket, the way the app connects: gate, then connector. */
    static final class Peer {
        final Account account;
        final LinkedBlockingQueue<JSONObject> pushes = new LinkedBlockingQueue<>();
        private MetallicaClient connector;

        Peer(Account account) throws Exception {
            this.account = account;
            // The gate is asked only for the connector's host and port for this uid, then closed.
            MetallicaClient gate = new MetallicaClient(Url.CHAT_HOST, Url.CHAT_PORT);
            gate.connectBlocking();
            JSONObject entry = request(gate, "gate.gateHandler.queryEntry", new JSONObject().put("uid", "" + account.uid));
            gate.close();
            connector = new MetallicaClient(entry.getString("host"), entry.getInt("port"));
            // The push handler is registered before connecting, so pushes that arrive right after
            // entering are queued.
            connector.on("onMessage", new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message message) {
                    pushes.add(message.getBodyJson());
                }
            });
            connector.connectBlocking();
            JSONObject in = request("connector.entryHandler.enter", new JSONObject()
                    .put("uid", "" + account.uid).put("token", account.token).put("version", "1"));
            // A code other than 200 means the server refused the uid and token.
            if (in.getInt("code") != 200) {
                throw new AssertionError("enter refused: " + in);
            }
        }

        JSONObject request(String route, JSONObject body) throws Exception {
            return request(connector, route, body);
        }

        private static JSONObject request(MetallicaClient c, String route, JSONObject body) throws Exception {
            // Each request gets its own queue for its single reply; waiting more than 10 seconds
            // fails the test.
            final LinkedBlockingQueue<JSONObject> reply = new LinkedBlockingQueue<>();
            c.request(route, body.toString(), new OnDataHandler() {
                @Override
                public void onData(MetallicaMessage.Message message) {
                    reply.add(message.getBodyJson());
                }
            });
            JSONObject o = reply.poll(10, TimeUnit.SECONDS);
            if (o == null) {
                throw new AssertionError("no reply to " + route);
            }
            return o;
        }

        /** The next push of a chat message (syscode 0) or of the server event syscode. */
        JSONObject next(int syscode) throws Exception {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                // Pushes that do not match are taken off the queue and lost, so waiting for one
                // event drops any earlier ones; the pump keeps the app's main looper running
                // meanwhile.
                JSONObject p = pushes.poll(100, TimeUnit.MILLISECONDS);
                AppRun.pump(20);
                // Syscode 0 takes any push with flag 1, a chat message; any other syscode needs
                // flag 2 and an equal syscode in the content.
                if (p != null && (syscode == 0 ? p.optInt("flag") == 1
                        : p.optInt("flag") == 2 && p.getJSONObject("content").optInt("syscode") == syscode)) {
                    return p;
                }
            }
            throw new AssertionError("no push " + syscode + " for " + account.nick);
        }

        /** Sends a text as this user into the channel (scope 1 one to one, 2 group, 3 circle). */
        JSONObject say(String cid, int scope, String text) throws Exception {
            JSONObject sender = new JSONObject().put("uid", account.uid).put("roleID", account.rid)
                    .put("interestID", 3023).put("nick_name", account.nick).put("avatar", account.avatar);
            JSONObject body = new JSONObject().put("type", 1).put("text", text).put("time", System.currentTimeMillis());
            // tempID comes from the clock; the send request's reply is returned, and callers check
            // its code for 200.
            JSONObject content = new JSONObject().put("tempID", System.currentTimeMillis()).put("cid", cid)
                    .put("sender", sender).put("body", body);
            return request("chat.chatHandler.send", new JSONObject().put("scope", scope).put("flag", 1).put("content", content));
        }

        void close() {
            connector.close();
        }
    }
}

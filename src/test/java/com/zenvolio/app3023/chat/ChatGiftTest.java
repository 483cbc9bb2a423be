/*
 * Tests lotus gifts sent from the chat screen by checking balances in the server's store and the
 * cards that reach other users on their own chat sockets. Balances are set on the store's user
 * records before the app acts, and the gift dialog is filled and submitted through its views. In
 * the group test one part is taken through the mall route as a member, one through the card in the
 * app as the sender, and a third member then finds none left.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.stub.server.store.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lotus gifts in chat: to the partner of a one to one chat, and to a group whose members take parts. */
public class ChatGiftTest extends AppTest {

    @Test
    public void lotusToTheChatPartnerMovesTheBalance() throws Exception {
        // A suffix from the clock keeps nicknames apart between tests run against the same server.
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        Store store = ChatRun.chatStore().store;
        // 8 is less than the 9 tried first and more than the 5 sent next.
        store.user(a.uid).rechargeCoin = 8;
        ChatRun.signIn(a);
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", ChatP2PTest.friendOf(a.rid, b.account.rid)).putExtra("type", 1));
        ChatRun.runChatService();

        chat.findViewById(R.id.tvGift).performClick();
        // 9 exceeds the balance of 8, so nothing moves.
        gift("9");
        assertEquals(8, store.user(a.uid).rechargeCoin);
        gift("5");
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        // 8 - 5 = 3 for the sender, and the partner, starting from 0, holds 5.
        assertEquals(3, store.user(a.uid).rechargeCoin);
        assertEquals(5, store.user(b.account.uid).rechargeCoin);
        // next(0) waits for the partner's next chat message push; the card's cardClick is a JSON
        // string that nests another JSON string p holding the number given.
        JSONObject card = b.next(0).getJSONObject("content").getJSONObject("body");
        assertEquals(12, card.getInt("type"));
        JSONObject click = new JSONObject(card.getJSONObject("cardString").getString("cardClick"));
        assertEquals(1000, click.getInt("aid"));
        assertEquals(5, new JSONObject(click.getString("p")).getInt("number"));
        b.close();
    }

    /**
     * Fills and submits the latest dialog, the one the gift button opened; the pumps give it time
     * to show and the request time to finish.
     */
    private static void gift(String number) throws Exception {
        AppRun.pump(200);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etGiftNum)).setText(number);
        d.findViewById(R.id.tvGiftSubmit).performClick();
        AppRun.pump(1000);
    }

    @Test
    public void lotusToAGroupIsSharedOutToMembers() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        Store store = ChatRun.chatStore().store;
        store.user(a.uid).rechargeCoin = 10;
        ChatActivity group = GroupChatTest.newGroup(a, b, c);
        // Group creation pushes event 10001 to the members; b reads the new group's channel id
        // from it.
        String cid = b.next(10001).getJSONObject("content").getJSONObject("arguments").getString("cid");

        group.findViewById(R.id.tvGift).performClick();
        AppRun.pump(1000);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("我的莲花：10朵", ((android.widget.TextView) d.findViewById(R.id.tvGiftBalance)).getText().toString());
        ((EditText) d.findViewById(R.id.etGiftNum)).setText("7");
        ((EditText) d.findViewById(R.id.etGiftPeople)).setText("2");
        d.findViewById(R.id.tvGiftSubmit).performClick();
        JSONObject card = b.next(0).getJSONObject("content").getJSONObject("body");
        assertEquals(16, card.getInt("type"));
        String secret = card.getJSONObject("cardString").getString("secret");
        // 10 - 7 = 3: the whole gift leaves the sender at once, split into two parts for members
        // to take.
        assertEquals(3, store.user(a.uid).rechargeCoin);

        // b takes a part; a, in the app, takes the other from the card; then c finds none left
        assertEquals("4", mall(b.account.token, "/v1/coin/giveCoinByGroup", "secret", secret, "cid", cid).get("data").getAsString());
        android.widget.ListView list = (android.widget.ListView) group.findViewById(R.id.listView);
        // The card row is made fresh by the list's adapter, so clicking its body reaches the
        // handler the adapter set whether or not the row is on screen.
        android.view.View row = ChatRun.waitRow(list, "领取莲花");
        row.findViewById(R.id.layoutContentBody).performClick();
        AppRun.pump(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGainGift).performClick();
        AppRun.until("the toast of the part taken", 10000, () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.dump(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("莲花3朵"));
        // b took 4, so the part left is 7 - 4 = 3, which the dialog shows and which brings the
        // sender from 3 to 6.
        assertEquals(6, store.user(a.uid).rechargeCoin);
        // A second tap on the same card must be refused and leave the balance at 6.
        row.findViewById(R.id.layoutContentBody).performClick();
        AppRun.until("the toast of a part taken before", 10000, () -> "你已领取过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("你已领取过了", ShadowToast.getTextOfLatestToast());
        assertEquals(6, store.user(a.uid).rechargeCoin);
        JsonObject none = mall(c.account.token, "/v1/coin/checkCoinExchangeGroup", "secret", secret, "cid", cid);
        assertEquals(1, none.get("code").getAsInt());
        assertEquals("莲花已被领完", none.get("message").getAsString());
        b.close();
        c.close();
    }

    /** A ProductService call as the user: POST to the mall host with the values in the query. */
    private static JsonObject mall(String token, String path, String... kv) throws Exception {
        // channel=phone comes first and each pair is appended with its value URL-encoded; keys are
        // used as given and kv must come in pairs.
        StringBuilder q = new StringBuilder("channel=phone");
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection h = (HttpURLConnection) new URL("http://mall." + Url.BASE_DOMAIN + path + "?" + q).openConnection();
        h.setRequestMethod("POST");
        h.setRequestProperty("Authorization", "bearer " + token);
        h.setDoOutput(true);
        // Opening and closing the output stream sends the POST with an empty body, since the
        // values travel in the query.
        h.getOutputStream().close();
        // A status of 400 or above makes getInputStream throw, so such a call fails the test with
        // an IOException rather than a parsed body.
        return new JsonParser().parse(new InputStreamReader(h.getInputStream(), "UTF-8")).getAsJsonObject();
    }
}

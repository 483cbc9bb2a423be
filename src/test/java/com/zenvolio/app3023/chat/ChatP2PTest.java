/*
 * Tests one to one chat between the signed in app and a second user on their own chat socket. It
 * covers text both ways, messages held while the app was away, refusal toward a non-friend, and
 * the app being dropped when its account enters the socket elsewhere. The two static helpers read
 * the app's local contacts and the chat screen's list, and other tests of this package use them
 * too.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.bean.MessageConversation;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One to one chat between two real users: the app as one, a socket client as the other. */
public class ChatP2PTest extends AppTest {

    /**
     * Searches the signed in role's local contacts for role id rid and fails the test when the
     * friendship has not reached them.
     */
    static Contact friendOf(long myRid, long rid) {
        for (Contact c : ContactHandler.getInstance().getContacts(myRid)) {
            if (c.getId() == rid) {
                return c;
            }
        }
        throw new AssertionError("no contact " + rid);
    }

    /**
     * True when any item of the chat list's adapter is a message whose body text equals text
     * exactly; items that are not MessageObj are skipped.
     */
    static boolean shows(ChatActivity chat, String text) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof MessageObj && text.equals(((MessageObj) o).content.body.text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void textGoesBothWaysBetweenFriends() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Account b = ChatRun.signUp("乙" + n);
        ChatRun.Peer peer = new ChatRun.Peer(b);
        // The same steps as ChatRun.befriend, written out: event 30001 carries the verify code
        // that b must send back to accept.
        ChatRun.api(a.token, a.rid, "/v1/friends/apply", "applyId", "" + b.rid, "message", "hi");
        String code = peer.next(30001).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("applyFriend").getString("verifyCode");
        ChatRun.api(b.token, b.rid, "/v1/friends/accept", "friendsId", "" + a.rid, "verifyCode", code);

        ChatRun.signIn(a);
        // ProfileFragment's chat button: from 1 with the friend as contact
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", friendOf(a.rid, b.rid)).putExtra("type", 1));
        ChatRun.runChatService();

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好 " + n);
        chat.findViewById(R.id.send_iv).performClick();
        // The first chat message push b gets is the text just sent; its channel id must match the
        // one computed with b's ids first.
        JSONObject got = peer.next(0);
        assertEquals("你好 " + n, got.getJSONObject("content").getJSONObject("body").getString("text"));
        String cid = got.getJSONObject("content").getString("cid");
        assertEquals(ChatActivity.getP2PChannelId(b.uid, b.rid, a.uid, a.rid), cid);

        assertEquals(200, peer.say(cid, 1, "回复 " + n).getInt("code"));
        AppRun.until("the friend's reply in the chat", 10000, () -> shows(chat, "回复 " + n));
        assertTrue(shows(chat, "回复 " + n));
        peer.close();
    }

    @Test
    public void heldMessagesArriveAtConnectAndStrangerIsRefused() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Account c = ChatRun.signUp("丙" + n);
        ChatRun.befriend(a, b);
        String cid = ChatActivity.getP2PChannelId(a.uid, a.rid, b.account.uid, b.account.rid);
        // Sent before a signs in, so the server must hold it and deliver it once a connects.
        assertEquals(200, b.say(cid, 1, "你不在时 " + n).getInt("code"));

        ChatRun.signIn(a);
        // The unlock starts the chat service; the held message then becomes a conversation with
        // one unread entry.
        ChatRun.unlock();
        AppRun.until("the conversation of the message held for me", 10000,
                () -> ConversationHandler.getConversationByChannelId2(a.rid, cid) != null);
        MessageConversation held = ConversationHandler.getConversationByChannelId2(a.rid, cid);
        assertEquals(1, held.getUnreadNumber());
        assertTrue(held.getLatestMsgDesc().contains("你不在时 " + n));

        // CircleListActivity's "contact the manager": a chat with a role that is no friend
        Contact stranger = new Contact();
        // A contact built by hand from c's ids and nickname, with no friendship behind it, so
        // sending brings the app's tip instead of a delivery.
        stranger.setId(c.rid);
        stranger.setUserId(c.uid);
        stranger.setNickename(c.nick);
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", stranger).putExtra("type", 1));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
        chat.findViewById(R.id.send_iv).performClick();
        String tip = "你还不是对方的好友，请先发送好友验证请求，对方验证通过后，才能聊天。";
        AppRun.until("the tip that a friend request comes first", 10000, () -> shows(chat, tip));
        assertTrue(shows(chat, tip));
        b.close();
    }

    @Test
    public void signingInElsewhereKicksTheApp() throws Exception {
        ChatRun.Account a = ChatRun.signUp("甲" + System.nanoTime() % 100000);
        ChatRun.signIn(a);
        ChatRun.unlock();
        // A Peer entering with a's own account and token is a second sign-in of the same user,
        // which must clear the app's access token.
        ChatRun.Peer elsewhere = new ChatRun.Peer(a);
        AppRun.until("the session dropped after the sign-in elsewhere", 10000, () -> BaseApplication.getAccessToken() == null);
        assertEquals(null, BaseApplication.getAccessToken());
        elsewhere.close();
    }
}

/*
 * Tests the conversation tab of IndexActivity with a befriended peer who sends messages over the
 * chat connection. One test sends before sign-in and waits until the app has stored the
 * conversation. It then finds the row and opens the chat from it. The other opens the tab first
 * and checks that new messages update the shown row. showTab taps the tab and returns the list of
 * the visible ConversationListFragment.
 */
package com.zenvolio.app3023.chat;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.fragment.ConversationListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.database.handler.ConversationHandler;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home's conversation tab (menu type 7): the user's conversations, each opening its chat. */
public class ConversationTabTest extends AppTest {

    @Test
    public void aFriendsMessageIsListedAndOpensByATap() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        // The peer-to-peer channel id is derived from both users' uid and rid, so a and b address
        // the same channel.
        String cid = ChatActivity.getP2PChannelId(a.uid, a.rid, b.account.uid, b.account.rid);
        // The message is sent before a signs in, so it has to be delivered once a connects.
        assertEquals(200, b.say(cid, 1, "在吗 " + n).getInt("code"));

        IndexActivity index = ChatRun.signIn(a);
        ChatRun.unlock();
        // This polls the local conversation store for a's channel, for up to 10 s, pumping 100 ms
        // per round. The tab is opened only after the conversation exists.
        long end = System.currentTimeMillis() + 10000;
        while (ConversationHandler.getConversationByChannelId2(a.rid, cid) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the held message did not arrive");
            }
            AppRun.pump(100);
        }
        ListView list = showTab(index);
        // The row is found by the sender's nickname, and its dumped text must include the last
        // message.
        assertTrue(AppRun.dump(ChatRun.waitRow(list, "乙" + n)).contains("在吗 " + n));
        ChatRun.tapRow(list, "乙" + n);
        ChatActivity chat = AppRun.waitFor(ChatActivity.class, 5000);
        assertTrue(ChatP2PTest.shows(chat, "在吗 " + n));
        b.close();
    }

    @Test
    public void theShownTabTakesNewMessages() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        IndexActivity index = ChatRun.signIn(a);
        ChatRun.unlock();
        ListView list = showTab(index);
        String cid = ChatActivity.getP2PChannelId(a.uid, a.rid, b.account.uid, b.account.rid);
        assertEquals(200, b.say(cid, 1, "你好 " + n).getInt("code"));
        ChatRun.waitRow(list, "你好 " + n);
        assertEquals(200, b.say(cid, 1, "再见 " + n).getInt("code"));
        // After two unread messages, the row's new_message_tip_tv shows "2".
        assertTrue(AppRun.dump(ChatRun.waitRow(list, "再见 " + n)).contains("new_message_tip_tv \"2\""));
        b.close();
    }

    /** Taps the 消息 tab; the list it shows. */
    private static ListView showTab(IndexActivity index) throws Exception {
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(6).performClick(); // 消息
        // The tap switches fragments through the main looper, so it is pumped before the fragments
        // are read.
        AppRun.pump(200);
        ListView list = null;
        // The visible ConversationListFragment supplies the list. If none is visible, null is
        // returned and the caller's waitRow gets null.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment && f.isVisible()) {
                list = (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        return list;
    }
}

/*
 * Exercises mentions and group meditation in a three-member group made by GroupChatTest.newGroup,
 * plus a two-member group created straight on the chat server. Typing @ makes the chat start its
 * picker for result. The test runs that picker by hand, taps b and feeds the result back, then
 * sends and checks b's atList. Messages sent by b through the chat server test the receiving side:
 * a mention marks a's stored conversation, and a type 15 invitation opens a screen that a
 * declines. The last test taps the pickers early or off-row and checks that they stay usable.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ChatAtSomeoneListActivity;
import com.zenvolio.core.chat.activity.ChooseGXFriendActivity;
import com.zenvolio.core.chat.activity.ReceiveGXActivity;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In a group chat: the @ picker and a mention received; group meditation picked and offered. */
public class GroupMentionTest extends AppTest {

    @Test
    public void mentionPickedWithAtAndMentionReceived() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        ChatActivity group = GroupChatTest.newGroup(a, b, c);
        String cid = b.next(10001).getJSONObject("content").getJSONObject("arguments").getString("cid");
        EditText input = (EditText) group.findViewById(R.id.et_sendmessage);
        // A lone @ makes the chat start the picker for result; its intent is captured, not run,
        // and then started by hand.
        input.setText("@");
        Intent pick = shadowOf(group).getNextStartedActivityForResult().intent;
        ChatAtSomeoneListActivity at = ChatRun.start(ChatAtSomeoneListActivity.class, new Intent(pick));
        AppRun.pump(1000);
        ChatRun.tapRow(((PullToRefreshListView) at.findViewById(R.id.listView)).getRefreshableView(), b.account.nick);
        // The picker's result intent goes back to the group screen as RESULT_OK, so the chat
        // screen handles b's pick as it would after a real return.
        shadowOf(group).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(at).getResultIntent());
        AppRun.pump(200);
        // append, not setText, keeps what the pick put in the input ahead of the typed words.
        input.append("看这里");
        group.findViewById(R.id.send_iv).performClick();
        JSONObject said = b.next(0).getJSONObject("content").getJSONObject("body");
        // The sent body's atList must start with b's uid.
        assertEquals(b.account.uid, said.getJSONArray("atList").getLong(0));

        // away from the chat, a message of b mentioning a marks the conversation
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(group);
        JSONObject sender = new JSONObject().put("uid", b.account.uid).put("roleID", b.account.rid)
                .put("interestID", 3023).put("nick_name", b.account.nick);
        // A type 1 text whose atList holds a's uid, sent by b to the group's cid.
        JSONObject body = new JSONObject().put("type", 1).put("text", "@甲 开会").put("time", System.currentTimeMillis())
                .put("atList", new JSONArray().put(a.uid));
        b.request("chat.chatHandler.send", new JSONObject().put("scope", 2).put("flag", 1).put("content",
                new JSONObject().put("tempID", 1).put("cid", cid).put("sender", sender).put("body", body)));
        // The conversation is looked up by a's rid and the cid; it is null until stored, and the
        // wait is up to 10 s for its mentioned flag.
        AppRun.until("the group's conversation marked as mentioning me", 10000, () -> {
            MessageConversation found = ConversationHandler.getConversationByChannelId2(a.rid, cid);
            return found != null && found.getIsMentioned();
        });
        MessageConversation conv = ConversationHandler.getConversationByChannelId2(a.rid, cid);
        assertTrue(conv.getIsMentioned());
        b.close();
        c.close();
    }

    @Test
    public void groupMeditationOffersTheOtherMembers() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        ChatActivity group = GroupChatTest.newGroup(a, b, c);
        group.findViewById(R.id.tvGongXiu).performClick();
        ChooseGXFriendActivity gx = AppRun.waitFor(ChooseGXFriendActivity.class, 5000);
        android.support.v7.widget.RecyclerView members = (android.support.v7.widget.RecyclerView) gx.findViewById(R.id.rv_friends);
        AppRun.until("the group's two members in the picker", 10000,
                () -> members.getAdapter() != null && members.getAdapter().getItemCount() >= 2);
        // Exactly two members are offered, even though the wait accepted two or more.
        assertEquals(2, members.getAdapter().getItemCount());
        b.close();
        c.close();
    }

    @Test
    public void meditationInviteShownAndDeclined() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        // b creates a group with a on the chat server directly, without any screen; the reply's id
        // is used as the cid below.
        JSONObject group = b.request("chat.chatHandler.createGroupChannel", new JSONObject()
                .put("members", new JSONArray().put(new JSONObject().put("uid", a.uid).put("rid", a.rid)))
                .put("iid", 3023).put("uid", b.account.uid).put("rid", b.account.rid));
        // a signs in only after the group exists.
        ChatRun.signIn(a);
        ChatRun.unlock();
        JSONObject inviter = new JSONObject().put("uid", b.account.uid).put("rid", b.account.rid).put("nick_name", b.account.nick);
        JSONObject invited = new JSONObject().put("uid", a.uid).put("rid", a.rid).put("nick_name", a.nick);
        // b is already joined, both b and a are selected, and needAdd is true.
        JSONObject params = new JSONObject().put("joinUserIds", new JSONArray().put(inviter))
                .put("selectUserIds", new JSONArray().put(inviter).put(invited)).put("key", "gx" + n)
                .put("needAdd", true).put("isClose", false);
        JSONObject sender = new JSONObject().put("uid", b.account.uid).put("roleID", b.account.rid)
                .put("interestID", 3023).put("nick_name", b.account.nick);
        b.request("chat.chatHandler.send", new JSONObject().put("scope", 2).put("flag", 1).put("content", new JSONObject()
                .put("tempID", 1).put("cid", group.getString("id")).put("sender", sender)
                .put("body", new JSONObject().put("type", 15).put("text", b.account.nick + "邀请你参加禅修")
                        .put("unknownTypeBody", params.toString()).put("time", System.currentTimeMillis()))));

        // The type 15 message must open the receive screen for a within 10 s, headed by b's nick.
        ReceiveGXActivity receive = AppRun.waitFor(ReceiveGXActivity.class, 10000);
        assertTrue(((android.widget.TextView) receive.findViewById(R.id.tv_invite_name)).getText().toString()
                .startsWith(b.account.nick));
        AppRun.pump(1000);
        // Rejecting must send b a type 15 message whose sender is a.
        receive.findViewById(R.id.tv_reject).performClick();
        JSONObject reply = b.next(0).getJSONObject("content");
        assertEquals(a.uid, reply.getJSONObject("sender").getLong("uid"));
        assertEquals(15, reply.getJSONObject("body").getInt("type"));
        b.close();
    }

    @Test
    public void earlyOrOffRowTapsKeepThePickersOpen() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        ChatActivity group = GroupChatTest.newGroup(a, b, c);
        ((EditText) group.findViewById(R.id.et_sendmessage)).setText("@");
        ChatAtSomeoneListActivity at = ChatRun.start(ChatAtSomeoneListActivity.class,
                new Intent(shadowOf(group).getNextStartedActivityForResult().intent));
        ListView rows = ((PullToRefreshListView) at.findViewById(R.id.listView)).getRefreshableView();
        // Counts member rows only, minus header and footer views, and waits for at least three.
        AppRun.until("the group's members in the @ picker", 10000,
                () -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() >= 3);
        rows.performItemClick(null, rows.getCount() - 1, 0); // the loading footer row
        // A tap on the footer must leave the @ picker open.
        assertFalse(at.isFinishing());

        group.findViewById(R.id.tvGongXiu).performClick();
        ChooseGXFriendActivity gx = AppRun.waitFor(ChooseGXFriendActivity.class, 5000);
        gx.findViewById(R.id.tv_start).performClick(); // before the group's members arrived
        android.support.v7.widget.RecyclerView members = (android.support.v7.widget.RecyclerView) gx.findViewById(R.id.rv_friends);
        // After the early start tap, the picker must still fill with the group's two members
        // within 10 s.
        AppRun.until("the group's two members in the picker", 10000,
                () -> members.getAdapter() != null && members.getAdapter().getItemCount() >= 2);
        b.close();
        c.close();
    }
}

/*
 * Builds group chats through the app's screens and checks what other members receive over their
 * own connections. newGroup signs in as a, opens the one to one chat with b, and adds c from the
 * chat settings' chooser, returning the group's chat screen. The tests then read b's, c's and d's
 * incoming messages by code. They send text, remove a member through the group settings grid,
 * rename, save to contacts, invite a new member and quit. The server is queried afterwards to
 * confirm the result.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ChatGroupMembersActivity;
import com.zenvolio.core.chat.activity.ChatGroupMembersDelActivity;
import com.zenvolio.core.chat.activity.ChatGroupSettingActivity;
import com.zenvolio.core.chat.activity.ChatSettingActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.view.dialog.EditTextDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Group chat: made from a one to one chat's settings, members removed by the group's master. */
public class GroupChatTest extends AppTest {

    /** Signed in as a, a group of a (master), b and c made from the chat with b; its chat screen. */
    static ChatActivity newGroup(ChatRun.Account a, ChatRun.Peer b, ChatRun.Peer c) throws Exception {
        // Both friendships are made before signing in; the chooser opened below must list c's nick
        // for tapRow to find it.
        ChatRun.befriend(a, b);
        ChatRun.befriend(a, c);
        ChatRun.signIn(a);
        // Opens the chat with b directly, with the Contact looked up through ChatP2PTest.friendOf
        // and the extras from 1 and type 1.
        ChatActivity p2p = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", ChatP2PTest.friendOf(a.rid, b.account.rid)).putExtra("type", 1));
        ChatRun.runChatService();

        // The title bar's right view opens the chat settings; their plus icon then opens the
        // contacts chooser where c is ticked.
        p2p.findViewById(R.id.rightTextView).performClick();
        ChatSettingActivity settings = AppRun.waitFor(ChatSettingActivity.class, 5000);
        settings.findViewById(R.id.ivPlus).performClick();
        ContactsChooseActivity choose = AppRun.waitFor(ContactsChooseActivity.class, 5000);
        ChatRun.tapRow((ListView) choose.findViewById(R.id.section_list_view), c.account.nick);
        choose.findViewById(R.id.btnConfirm).performClick();
        // The group's own chat screen is waited for up to 10 s, longer than the other screens, and
        // returned to the caller.
        return AppRun.waitFor(ChatActivity.class, 10000);
    }

    @Test
    public void makeGroupFromChatSettingsTalkAndRemoveMember() throws Exception {
        // A per-run suffix keeps the three nicknames unique, so rows can be found by nick.
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        ChatActivity group = newGroup(a, b, c);
        // b's 10001 message gives the group's cid and its sender; c.next(10001) is read too, so
        // that both peers have had it before the text is sent.
        JSONObject invite = b.next(10001).getJSONObject("content").getJSONObject("arguments");
        c.next(10001);
        String cid = invite.getString("cid");
        assertEquals(a.uid, invite.getJSONObject("fromUser").getLong("uid"));
        ((EditText) group.findViewById(R.id.et_sendmessage)).setText("大家好 " + n);
        group.findViewById(R.id.send_iv).performClick();
        // Both peers must get the chat message: b's body text is the one typed and c's content cid
        // is the group's.
        assertEquals("大家好 " + n, b.next(0).getJSONObject("content").getJSONObject("body").getString("text"));
        assertEquals(cid, c.next(0).getJSONObject("content").getString("cid"));

        // the master removes c: group settings, the remove cell, c ticked, confirm
        group.findViewById(R.id.rightTextView).performClick();
        ChatGroupSettingActivity groupSettings = AppRun.waitFor(ChatGroupSettingActivity.class, 5000);
        // Gives the settings screen a second of looper time before the member grid is read.
        AppRun.pump(1000);
        android.widget.GridView grid = (android.widget.GridView) groupSettings.findViewById(R.id.m_gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Only the grid item whose uid is -200 is clicked; its avatar opens the removal screen
            // that waitFor expects next.
            if (((GroupChatMember) grid.getAdapter().getItem(i)).uid == -200) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivAvatar).performClick();
            }
        }
        ChatGroupMembersDelActivity del = AppRun.waitFor(ChatGroupMembersDelActivity.class, 5000);
        ChatRun.tapRow((ListView) del.findViewById(R.id.listview), c.account.nick);
        del.findViewById(R.id.btnConfirm).performClick();
        // c's 10004 message must name c as its toUser.
        JSONObject kick = c.next(10004).getJSONObject("content").getJSONObject("arguments");
        assertEquals(c.account.uid, kick.getJSONObject("toUser").getLong("uid"));
        // b asks the chat server for the channel's members; after c's removal two remain, a and b.
        JSONArray left = b.request("chat.chatHandler.getChannelInfo", new JSONObject().put("cid", cid)).getJSONArray("members");
        assertEquals(2, left.length());
        b.close();
        c.close();
    }

    @Test
    public void memberRenamesSavesInvitesAndQuits() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        ChatRun.Peer d = new ChatRun.Peer(ChatRun.signUp("丁" + n));
        // d is befriended before the group exists, so d can be picked in the chooser later in this
        // test.
        ChatRun.befriend(a, d);
        ChatActivity group = newGroup(a, b, c);
        String cid = b.next(10001).getJSONObject("content").getJSONObject("arguments").getString("cid");
        group.findViewById(R.id.rightTextView).performClick();
        ChatGroupSettingActivity settings = AppRun.waitFor(ChatGroupSettingActivity.class, 5000);
        AppRun.pump(1000);

        // The group name cell opens an EditTextDialog; button2 saves the typed name, which b must
        // get in a 10003 message.
        settings.findViewById(R.id.rlGroupChatName).performClick();
        EditTextDialog rename = (EditTextDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("读书会" + n);
        rename.findViewById(R.id.button2).performClick();
        assertEquals("读书会" + n, b.next(10003).getJSONObject("content").getJSONObject("arguments").getString("name"));

        settings.findViewById(R.id.saveToContactPanel).performClick();
        AppRun.pump(1000);
        // a is newly signed up, so the first group returned by the REST query is expected to be
        // the one just saved.
        JsonArray saved = ChatRun.api(a.token, a.rid, "/v1/role/group/query").getAsJsonArray("groups");
        assertEquals(cid, saved.get(0).getAsJsonObject().get("cid").getAsString());

        // The all-members view's right title opens the chooser, and d is invited from there; d's
        // 10001 message names d first among toUsers.
        settings.findViewById(R.id.group_all_member).performClick();
        ChatGroupMembersActivity members = AppRun.waitFor(ChatGroupMembersActivity.class, 5000);
        AppRun.pump(500);
        members.findViewById(R.id.rightTextView).performClick();
        ContactsChooseActivity choose = AppRun.waitFor(ContactsChooseActivity.class, 5000);
        ChatRun.tapRow((ListView) choose.findViewById(R.id.section_list_view), d.account.nick);
        choose.findViewById(R.id.btnConfirm).performClick();
        JSONObject joined = d.next(10001).getJSONObject("content").getJSONObject("arguments");
        assertEquals(d.account.uid, joined.getJSONArray("toUsers").getJSONObject(0).getLong("uid"));

        // Delete-and-quit is confirmed in the dialog; b's 10002 message must name a as the user.
        settings.findViewById(R.id.btnDelAndQuitGroup).performClick();
        ChatRun.tapInDialog("确定");
        assertEquals(a.uid, b.next(10002).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("user").getLong("uid"));
        // b then asks the server to kick a from the channel, and the answer code must be 3007.
        assertEquals(3007, b.request("chat.chatHandler.kickChannel", new JSONObject().put("cid", cid)
                .put("uid", a.uid)).getInt("code"));
        b.close();
        c.close();
        d.close();
    }
}

/*
 * Tests the contact picker reached by sharing a circle's card from its profile. One test counts
 * the friends listed and sends the card to one of them. The other opens the saved-groups entry and
 * sends the card into a group. Both go from the profile share button, through the conversation
 * chooser's new-conversation entry, to ChooseContactSendActivity. They wait for the picker's
 * background load, then check what a receiving peer gets as push 0.
 */
package com.zenvolio.app3023.chat;

import android.widget.ListView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatGroupListActivity;
import com.zenvolio.core.chat.activity.ChooseContactSendActivity;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;
import com.zenvolio.core.database.bean.Contact;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The friends list as the share picker shows it: the friends of the role, one picked to send to. */
public class ContactsListTest extends AppTest {

    @Test
    public void shareCardToAFriendFromTheList() throws Exception {
        // This is a run suffix from 0 to 99999 that keeps nicknames and the circle name unique
        // between runs.
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        ChatRun.befriend(a, b);
        ChatRun.befriend(a, c);
        // The circle belongs to c, one of a's friends, so a shares a card of someone else's
        // circle.
        long cid = CircleJoinChatTest.circleOf(c.account, "琴社" + n);
        ChatRun.signIn(a);
        ChatRun.unlock();

        CircleInfoActivity info = CircleJoinChatTest.info(cid);
        info.findViewById(R.id.rl_share).performClick();
        ConversationChooseActivity choose = AppRun.waitFor(ConversationChooseActivity.class, 5000);
        choose.findViewById(R.id.tvNewConversation).performClick();
        ChooseContactSendActivity contacts = AppRun.waitFor(ChooseContactSendActivity.class, 5000);
        // The picker fills its list in the background. After settling, the test still polls up to
        // 10 s for an adapter.
        AppRun.settle(5000);
        ListView list = (ListView) contacts.findViewById(R.id.section_list_view);
        AppRun.until("the friends the picker loads in the background", 10000, () -> list.getAdapter() != null);
        // Only Contact rows with a positive id are counted as friends. With b and c befriended,
        // the expected count is 2; rows with id 0 or below, such as the -3 entry used in the next
        // test, are not counted.
        int friends = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Contact && ((Contact) o).getId() > 0) {
                friends++;
            }
        }
        assertEquals(2, friends);
        ChatRun.tapRow(list, b.account.nick);
        contacts.findViewById(R.id.btnConfirm).performClick();
        // Sending asks for confirmation with 是. b then receives push 0, whose body has type 12 and
        // includes the circle's name.
        ChatRun.tapInDialog("是");
        JSONObject card = b.next(0).getJSONObject("content").getJSONObject("body");
        assertEquals(12, card.getInt("type"));
        assertTrue(card.toString().contains("琴社" + n));
        b.close();
        c.close();
    }

    @Test
    public void shareCardIntoASavedGroup() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        // b creates a group channel with a as its member over the chat connection. The reply's id
        // is the channel cid used below.
        JSONObject group = b.request("chat.chatHandler.createGroupChannel", new JSONObject()
                .put("members", new org.json.JSONArray().put(new JSONObject().put("uid", a.uid).put("rid", a.rid)))
                .put("iid", 3023).put("uid", b.account.uid).put("rid", b.account.rid));
        String cid = group.getString("id");
        // The channel is renamed so the groups list can be searched by "诗社" plus the suffix.
        b.request("chat.chatHandler.updateChannelInfo", new JSONObject().put("cid", cid)
                .put("upsert", new JSONObject().put("channel_name", "诗社" + n)));
        // a saves the group to its own list on the server, which is where ChatGroupListActivity
        // finds it.
        ChatRun.api(a.token, a.rid, "/v1/role/group/create", "cid", cid);
        long club = CircleJoinChatTest.circleOf(b.account, "琴社" + n);
        ChatRun.signIn(a);
        ChatRun.unlock();

        CircleInfoActivity info = CircleJoinChatTest.info(club);
        info.findViewById(R.id.rl_share).performClick();
        ConversationChooseActivity choose = AppRun.waitFor(ConversationChooseActivity.class, 5000);
        choose.findViewById(R.id.tvNewConversation).performClick();
        ChooseContactSendActivity contacts = AppRun.waitFor(ChooseContactSendActivity.class, 5000);
        AppRun.settle(5000);
        ListView list = (ListView) contacts.findViewById(R.id.section_list_view);
        AppRun.until("the friends the picker loads in the background", 10000, () -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // The Contact with id -3 is the entry that opens ChatGroupListActivity. It is clicked
            // through the list with a null view.
            if (o instanceof Contact && ((Contact) o).getId() == -3L) {
                list.performItemClick(null, i, 0);
            }
        }
        ChatGroupListActivity groups = AppRun.waitFor(ChatGroupListActivity.class, 5000);
        ChatRun.waitRow((ListView) groups.findViewById(R.id.group_list), "诗社" + n);
        ChatRun.tapRow((ListView) groups.findViewById(R.id.group_list), "诗社" + n);
        ChatRun.tapInDialog("是");
        // The card arrives in the group channel: the push's cid is the group's id, and its body
        // type is 12.
        JSONObject card = b.next(0);
        assertEquals(cid, card.getJSONObject("content").getString("cid"));
        assertEquals(12, card.getJSONObject("content").getJSONObject("body").getInt("type"));
        b.close();
    }
}

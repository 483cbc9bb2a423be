/*
 * Accepts two server-pushed requests from the new-friends inbox. b sends a friend request and an
 * invitation into b's circle to a through the REST API after a signs in. The inbox rows are then
 * accepted by syscode through accept. b's next messages and the stored contact and circle
 * membership confirm each acceptance. The friend request is handled before the circle invitation.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.contacts.activity.NewFriendsActivity;
import com.zenvolio.core.database.bean.ApplyFriend;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The requests inbox: a friend request and a circle invitation pushed by the server, accepted. */
public class NewFriendsTest extends AppTest {

    /**
     * Polls the inbox for up to 10 s. Each pass scans for the first ApplyFriend with this syscode,
     * clicks its status view once and pumps 500 ms before returning. If none turns up, the
     * AssertionError names the syscode. Every item is cast to ApplyFriend, so the list may hold
     * nothing else.
     */
    private static void accept(ListView list, int syscode) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (((ApplyFriend) adapter.getItem(i)).getSyscode() == syscode) {
                    // getView with a null convertView builds a fresh row for the item, and that
                    // row's tvStatus is what gets clicked.
                    adapter.getView(i, null, list).findViewById(R.id.tvStatus).performClick();
                    AppRun.pump(500);
                    return;
                }
            }
            AppRun.pump(100);
        }
        throw new AssertionError("no request " + syscode);
    }

    @Test
    public void acceptFriendRequestAndCircleInvitation() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        // b owns a new circle whose id is used for the invitation below.
        long cid = CircleJoinChatTest.circleOf(b.account, "棋社" + n);
        ChatRun.signIn(a);
        ChatRun.unlock();
        // Both requests go from b to a's rid through REST after a has signed in.
        ChatRun.api(b.account.token, b.account.rid, "/v1/friends/apply", "applyId", "" + a.rid, "message", "我是乙");
        ChatRun.api(b.account.token, b.account.rid, "/v1/clubMemberInvite", "cid", "" + cid,
                "rid", "" + b.account.rid, "toRidString", "" + a.rid);

        // the contacts list's new-friends row
        NewFriendsActivity inbox = ChatRun.start(NewFriendsActivity.class, new Intent().putExtra("from", 0));
        ListView list = (ListView) inbox.findViewById(R.id.lv);
        // Syscode 30001 is accepted first; b must then get a 30003 message naming a's rid.
        accept(list, 30001);
        JSONObject accepted = b.next(30003).getJSONObject("content").getJSONObject("arguments").getJSONObject("acceptFriendApply");
        assertEquals(a.rid, accepted.getLong("rid"));
        // a's stored contact for b must now exist with b's rid.
        assertEquals(b.account.rid, ChatP2PTest.friendOf(a.rid, b.account.rid).getId());

        accept(list, 30009);
        JSONObject joined = b.next(30004).getJSONObject("content").getJSONObject("arguments").getJSONObject("acceptJoinClub");
        assertEquals(a.rid, joined.getLong("rid"));
        // The circle's members on the chat store must include a's rid.
        assertTrue(ChatRun.chatStore().club(cid).members.containsKey(a.rid));
        b.close();
    }
}

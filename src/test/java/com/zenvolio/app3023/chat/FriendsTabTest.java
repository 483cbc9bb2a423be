/*
 * Drives the signed-in home screen's 好友 tab against real sign-up, friendship and sign-in helpers.
 * signInWithAFriend builds a fresh user and friend and fills the two fields. friendsTab switches
 * to the tab and waits for the friend's row, and each test then acts on that list. One test
 * follows the 新的朋友 row, then the friend's row through the profile into a chat. The other
 * long-presses the friend's row, confirms, and checks a local broadcast carrying the channel id
 * and that the row is gone.
 */
package com.zenvolio.app3023.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.contacts.activity.NewFriendsActivity;
import com.zenvolio.core.database.bean.Contact;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The home's friends tab: the contacts list in browse mode, its pinned rows and its friends. */
public class FriendsTabTest extends AppTest {

    /**
     * Set by signInWithAFriend; the tests read user and friend only after calling it.
     */
    private ChatRun.Account user;
    private ChatRun.Peer friend;

    /** A new user with one friend, signed in: the user's home screen. */
    private IndexActivity signInWithAFriend() throws Exception {
        // The last five digits of the nanosecond clock keep nicknames apart between runs, e.g.
        // 甲12345 and 乙12345, so rows can be found by nick text.
        long n = System.nanoTime() % 100000;
        user = ChatRun.signUp("甲" + n);
        friend = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(user, friend);
        IndexActivity index = ChatRun.signIn(user);
        ChatRun.unlock();
        return index;
    }

    /** Taps the home tab titled 好友; the friends list once it shows the friend. */
    private static ListView friendsTab(IndexActivity index, String friend) throws Exception {
        ViewGroup tabs = (ViewGroup) index.findViewById(R.id.rgTab);
        // Every tab child whose dumped text contains 好友 is clicked; if none matches, nothing is
        // clicked and the list read below is whatever the screen already holds.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (AppRun.dump(tabs.getChildAt(i)).contains("好友")) {
                tabs.getChildAt(i).performClick();
            }
        }
        AppRun.pump(300);
        ListView list = (ListView) index.findViewById(R.id.section_list_view);
        ChatRun.waitRow(list, friend);
        return list;
    }

    /**
     * True when any adapter item is a Contact with this id; items of other types, such as pinned
     * rows, are passed over by the instanceof check.
     */
    private static boolean shows(ListView list, long rid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Contact && ((Contact) adapter.getItem(i)).getId() == rid) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void friendsTabOpensNewFriendsAndAFriendsChat() throws Exception {
        IndexActivity index = signInWithAFriend();

        ListView list = friendsTab(index, friend.account.nick);
        ChatRun.tapRow(list, "新的朋友");
        AppRun.waitFor(NewFriendsActivity.class, 5000);

        ChatRun.tapRow(list, friend.account.nick);
        PersonalProfileActivity profile = AppRun.waitFor(PersonalProfileActivity.class, 5000);
        AppRun.settle(5000);
        profile.findViewById(R.id.llBeFriendOrChat).performClick();
        ChatActivity chat = AppRun.waitFor(ChatActivity.class, 5000);
        // The chat screen must be for the friend: the Contact in its contact extra carries the
        // friend's rid.
        assertEquals(friend.account.rid, ((Contact) chat.getIntent().getSerializableExtra("contact")).getId());
        friend.close();
    }

    @Test
    public void deleteFriendFromTheTab() throws Exception {
        IndexActivity index = signInWithAFriend();
        final List<String> removed = new ArrayList<>();
        // Registered before the deletion so that the broadcast sent during it is caught; each
        // received channel_id is appended to removed.
        LocalBroadcastManager.getInstance(index).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed.add(intent.getStringExtra("channel_id"));
            }
        }, new IntentFilter("com.zenvolio.app.fragment.ConversationListFragment.MSG_UNREAD_COUNT_ACTION"));

        ListView list = friendsTab(index, friend.account.nick);
        // Long-presses every row whose item is the friend's Contact, passing a null view and the
        // position as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Contact && ((Contact) o).getId() == friend.account.rid) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
            }
        }
        ChatRun.tapInDialog("确定");
        AppRun.settle(5000);
        // Waits up to 5 s for at least one broadcast; removed.get(0) below is the first one
        // received.
        AppRun.until("the deleted friend's conversation broadcast", 5000, () -> !removed.isEmpty());
        // The expected id is built from the friend's uid and rid followed by the user's uid and
        // rid, in that order.
        assertEquals(ChatActivity.getP2PChannelId(friend.account.uid, friend.account.rid, user.uid, user.rid), removed.get(0));
        assertFalse(shows(list, friend.account.rid));
        friend.close();
    }
}

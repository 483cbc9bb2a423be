/*
 * Tests adding a friend through the add-friend hub, which is opened from the new-friends screen.
 * Searching a unique nickname gives one row, and that row leads to the profile and on to the
 * verify screen. Sending the request delivers push 30001 to the peer, carrying the sender's rid
 * and message. The same hub is then searched for a name that does not exist, and its no-match note
 * is checked.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.contacts.activity.FriendAddActivity;
import com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity;
import com.zenvolio.core.contacts.activity.NewFriendsActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Adding a friend: the nickname search of the add-friend hub, the profile, the request sent. */
public class FriendAddTest extends AppTest {

    @Test
    public void searchNicknameOpenProfileAndAsk() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("寻友乙" + n));
        ChatRun.signIn(a);
        // The new-friends screen is started with from set to 0. Its right icon opens
        // FriendAddActivity.
        NewFriendsActivity inbox = ChatRun.start(NewFriendsActivity.class, new Intent().putExtra("from", 0));
        inbox.findViewById(R.id.rightIcon).performClick();
        FriendAddActivity add = AppRun.waitFor(FriendAddActivity.class, 5000);

        ((EditText) add.findViewById(R.id.insert_search_at)).setText("寻友乙" + n);
        // Typing starts the search. After a second of pumping, exactly one result is expected,
        // because the nickname carries this run's suffix.
        AppRun.pump(1000);
        ListView found = (ListView) add.findViewById(R.id.friends_list);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        PersonalProfileActivity profile = AppRun.waitFor(PersonalProfileActivity.class, 5000);
        // The profile loads its data before the befriend-or-chat button is usable.
        AppRun.pump(1500);
        profile.findViewById(R.id.llBeFriendOrChat).performClick();
        FriendApplyVerifyActivity verify = AppRun.waitFor(FriendApplyVerifyActivity.class, 5000);
        ((EditText) verify.findViewById(R.id.verify_content_et)).setText("一起读书吧");
        verify.findViewById(R.id.rightTextView).performClick();
        // The request reaches b as push 30001. Its applyFriend holds a's rid and the typed verify
        // message.
        JSONObject apply = b.next(30001).getJSONObject("content").getJSONObject("arguments").getJSONObject("applyFriend");
        assertEquals(a.rid, apply.getLong("rid"));
        assertEquals("一起读书吧", apply.getString("message"));

        // nothing found: the hub says so
        ((EditText) add.findViewById(R.id.insert_search_at)).setText("无此人" + n);
        // The add screen stays alive under the later screens, so its search field is reused. The
        // no-match text is polled for up to 10 s.
        AppRun.until("the search's no-match note", 10000, () -> add.getString(R.string.no_match_data).equals(
                ((android.widget.TextView) add.findViewById(R.id.search_result_tv)).getText().toString()));
        assertEquals(add.getString(R.string.no_match_data),
                ((android.widget.TextView) add.findViewById(R.id.search_result_tv)).getText().toString());
        b.close();
    }
}

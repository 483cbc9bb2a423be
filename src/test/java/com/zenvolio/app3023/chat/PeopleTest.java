/*
 * Opens the people-finding screens directly with the extras their callers would pass, against
 * accounts and places set up through the REST API. The tests check that other users show up by
 * nick in recommended, following, fans, radar and nearby lists. A friend request sent from the
 * radar must reach the peer, and clearing a's place must remove it on the server. The last test
 * edits a's nickname and a remark for b and checks both the server and the app's local store. A
 * test location is fed to LocationClient and reset after each test.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.contacts.activity.FansListActivity;
import com.zenvolio.core.contacts.activity.FollowerListActivity;
import com.zenvolio.core.contacts.activity.NearbyUsersActivity;
import com.zenvolio.core.contacts.activity.RadarActivity;
import com.zenvolio.core.contacts.activity.RecommendUsersActivity;
import com.zenvolio.core.contacts.activity.RemarkActivity;
import com.zenvolio.core.contacts.activity.UserInfoEditActivity;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.view.dialog.EditTextDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Finding people: recommended, nearby, radar, follow lists; own info and remarks. */
public class PeopleTest extends AppTest {

    @After
    public void noPlace() {
        LocationClient.setLocationForTest(null);
    }

    /**
     * The pull-to-refresh wrapper's inner ListView is where the rows are.
     */
    private static ListView rows(android.app.Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    @Test
    public void recommendedUsersAndFollowLists() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        // b's nick starts with 荐 so that its row can be told apart in the recommended list.
        ChatRun.Account b = ChatRun.signUp("荐乙" + n);
        ChatRun.signIn(a);
        // DefaultActionHandler's recommended-users action
        RecommendUsersActivity recommend = ChatRun.start(RecommendUsersActivity.class, new Intent());
        ChatRun.waitRow(rows(recommend, R.id.lv), "荐乙" + n);

        // a follows b, so b appears in a's following list and a appears in b's fans list.
        ChatRun.api(a.token, a.rid, "/v1/friendships/create", "rid", "" + b.rid);
        // ProfileAdapter's following and fans rows
        FollowerListActivity follows = ChatRun.start(FollowerListActivity.class, new Intent().putExtra("role_id", a.rid));
        AppRun.pass(500); // the list's first load is posted 500 ms after onCreate
        ChatRun.waitRow(rows(follows, R.id.listView), "荐乙" + n);
        FansListActivity fans = ChatRun.start(FansListActivity.class, new Intent().putExtra("role_id", b.rid));
        // The same 500 ms first-load delay applies to the fans list.
        AppRun.pass(500);
        ChatRun.waitRow(rows(fans, R.id.fans_listView), "甲" + n);
    }

    @Test
    public void nearbyUsersRadarAndClearingMyPlace() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer peer = new ChatRun.Peer(ChatRun.signUp("邻乙" + n));
        ChatRun.Account b = peer.account;
        // b reports a place through the radar endpoint; a's place set below is about 0.0001° away
        // from it.
        ChatRun.api(b.token, b.rid, "/v1/lbs/radar_users/list", "lat", "22.5431", "lng", "114.0579");
        ChatRun.signIn(a);
        // The test location string gives latitude, longitude, city, district and one more number.
        LocationClient.setLocationForTest("22.5430,114.0578,深圳市,南山区,340");

        // FriendAddActivity's radar row
        RadarActivity radar = ChatRun.start(RadarActivity.class, new Intent());
        long end = System.currentTimeMillis() + 10000;
        java.util.ArrayList<android.view.View> seen = new java.util.ArrayList<>();
        // Polls up to 10 s, 200 ms per pump, for any view showing b's nick; its parent row is then
        // clicked and the add button sends the request.
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            AppRun.pump(200);
            radar.getWindow().getDecorView().findViewsWithText(seen, "邻乙" + n, android.view.View.FIND_VIEWS_WITH_TEXT);
        }
        ((android.view.View) seen.get(0).getParent()).performClick();
        radar.findViewById(R.id.btnAdd).performClick();
        // The peer's 30001 message must carry a's rid in applyFriend.
        assertEquals(a.rid, peer.next(30001).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("applyFriend").getLong("rid"));
        // The peer is closed here; the nearby part only reads lists and the server's place store.
        peer.close();

        LocationClient.setLocationForTest("22.5260,114.0579,深圳市,南山区,340"); // 0.0171° of latitude south of 乙: 1901 m
        NearbyUsersActivity nearby = ChatRun.start(NearbyUsersActivity.class, new Intent());
        // The 1901 m distance must show as <1.9km in the row's distance text.
        assertEquals("<1.9km", ((android.widget.TextView) ChatRun.waitRow(rows(nearby, R.id.lv), "邻乙" + n)
                .findViewById(R.id.tvDistance)).getText().toString());
        // Opening the nearby list must have stored a's place on the server.
        assertTrue(ChatRun.chatStore().places().containsKey(a.rid));
        // The right icon opens a dialog whose clear entry asks the server to drop a's place; the
        // wait is up to 10 s.
        nearby.findViewById(R.id.rightIcon).performClick();
        AppRun.pump(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_tv).performClick();
        AppRun.until("the place cleared on the server", 10000, () -> !ChatRun.chatStore().places().containsKey(a.rid));
        assertFalse(ChatRun.chatStore().places().containsKey(a.rid));
    }

    @Test
    public void editOwnNicknameAndRemarkAFriend() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Account b = ChatRun.signUp("乙" + n);
        ChatRun.signIn(a);
        // ProfileAdapter's own-info row
        UserInfoEditActivity edit = ChatRun.start(UserInfoEditActivity.class, new Intent().putExtra("role_id", a.rid)
                .putExtra("user_name", a.nick).putExtra("user_sex", 1).putExtra("extra_level", 1)
                .putExtra("extra_other_people", false));
        // The name panel opens an EditTextDialog; button2 saves, and the server's role for a must
        // get the new nickname within 10 s.
        edit.findViewById(R.id.namePanel).performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("新名" + n);
        dialog.findViewById(R.id.button2).performClick();
        AppRun.until("the new nickname on the server", 10000, () -> ("新名" + n).equals(ChatRun.chatStore().store.role(a.rid).nickname));
        assertEquals("新名" + n, ChatRun.chatStore().store.role(a.rid).nickname);

        // PersonalProfileActivity's remark button
        RemarkActivity remark = ChatRun.start(RemarkActivity.class,
                RemarkActivity.createIntent(edit, 1, "" + b.rid, ""));
        ((android.widget.EditText) remark.findViewById(R.id.etText)).setText("老同学");
        remark.findViewById(R.id.rightTextView).performClick();
        // The remark must be stored locally under a's rid, type 1 and b's rid; the server's first
        // remark for a must then be the same text.
        AppRun.until("the remark stored by the app", 10000, () -> "老同学".equals(RemarksHandler.getRemark2(a.rid, 1, "" + b.rid)));
        assertEquals("老同学", RemarksHandler.getRemark2(a.rid, 1, "" + b.rid));
        assertEquals("老同学", ChatRun.api(a.token, a.rid, "/v1/remarks/all", "uid", "" + a.uid, "rid", "" + a.rid)
                .getAsJsonArray("remarks").get(0).getAsJsonObject().get("remark").getAsString());
    }
}

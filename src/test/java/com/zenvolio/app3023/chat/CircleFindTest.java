/*
 * Three tests on finding circles and managing one. Recommended circles list a circle another new
 * user made, a tap opens its profile, and with a fixed location the nearby list shows it too. A
 * circle master invites a friend through the contact chooser, and the friend's peer must receive
 * an invite naming the inviter and the circle. The master then sets the join rule to no
 * authentication, which must reach the server's club record. Tapping the recommended list's
 * loading footer must leave the screen working, so a later row tap still opens the profile.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.circle.activity.CircleInfoActivity;
import com.zenvolio.core.circle.activity.CircleSettingActivity;
import com.zenvolio.core.circle.activity.CirclesRecommendActivity;
import com.zenvolio.core.circle.activity.NearbyCirclesActivity;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Finding circles (recommended, nearby) and a master inviting a friend and opening the circle. */
public class CircleFindTest extends AppTest {

    @Test
    public void recommendedAndNearbyCirclesOpenTheProfile() throws Exception {
        String name = "近圈" + System.nanoTime() % 100000;
        // DefaultActionHandler's recommended and nearby circle actions
        ListView rows = recommendedListWith(name);
        ChatRun.tapRow(rows, name);
        AppRun.waitFor(CircleInfoActivity.class, 5000);

        // Set before the nearby screen starts and cleared once the circle's row has shown.
        LocationClient.setLocationForTest("22.51,114.01,深圳市,南山区,340");
        NearbyCirclesActivity nearby = ChatRun.start(NearbyCirclesActivity.class, new Intent());
        ChatRun.waitRow(((PullToRefreshListView) nearby.findViewById(R.id.lv)).getRefreshableView(), name);
        LocationClient.setLocationForTest(null);
    }

    @Test
    public void masterInvitesFriendAndLetsEveryoneIn() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        // Returns the id of a circle the first account owns, which the invite must carry.
        long cid = CircleJoinChatTest.circleOf(a, "邀圈" + n);
        ChatRun.signIn(a);
        CircleInfoActivity info = CircleJoinChatTest.info(cid);

        info.findViewById(R.id.invite_tv).performClick();
        ContactsChooseActivity choose = AppRun.waitFor(ContactsChooseActivity.class, 5000);
        ChatRun.tapRow((ListView) choose.findViewById(R.id.section_list_view), b.account.nick);
        choose.findViewById(R.id.btnConfirm).performClick();
        // The friend's peer takes the invitation. Its inviteClub arguments must name the inviter's
        // role id and this circle's id.
        JSONObject invite = b.next(30009).getJSONObject("content").getJSONObject("arguments").getJSONObject("inviteClub");
        assertEquals(a.rid, invite.getLong("rid"));
        assertEquals(cid, invite.getLong("cid"));

        info.findViewById(R.id.rightIcon).performClick();
        CircleSettingActivity settings = AppRun.waitFor(CircleSettingActivity.class, 5000);
        // Lets the settings screen load before the join-limit row is tapped.
        AppRun.pump(500);
        settings.findViewById(R.id.ll_set_add_limit).performClick();
        AppRun.pump(200);
        // The join choices are in the latest dialog shown, and tapping the no-authentication row
        // submits the change.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_no_authentication).performClick();
        // The server update is asynchronous, so the test polls the store for up to 10 s before
        // asserting.
        AppRun.until("the circle's join rule on the server", 10000, () -> ChatRun.chatStore().club(cid).type == 1);
        assertEquals(1, ChatRun.chatStore().club(cid).type);
        b.close();
    }

    @Test
    public void tappingTheRecommendedListsFooterKeepsTheScreen() throws Exception {
        String name = "尾圈" + System.nanoTime() % 100000;
        ListView rows = recommendedListWith(name);
        // the loading footer is the list's last row
        int footer = rows.getAdapter().getCount() - 1;
        rows.performItemClick(null, footer, rows.getAdapter().getItemId(footer));
        // If the footer tap had left or broken the screen, this row tap would not open the circle
        // profile.
        ChatRun.tapRow(rows, name);
        AppRun.waitFor(CircleInfoActivity.class, 5000);
    }

    /** A new user's recommended circles, once they list the circle that another new user made under that name. */
    private static ListView recommendedListWith(String name) throws Exception {
        // Uses two fresh accounts: the second one creates the named circle, and the first one
        // signs in and views its recommendations. The method returns the pull-to-refresh widget's
        // inner list after waiting for the circle's row.
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Account b = ChatRun.signUp("乙" + n);
        CircleJoinChatTest.circleOf(b, name);
        ChatRun.signIn(a);
        CirclesRecommendActivity recommend = ChatRun.start(CirclesRecommendActivity.class, new Intent());
        ListView rows = ((PullToRefreshListView) recommend.findViewById(R.id.lv)).getRefreshableView();
        ChatRun.waitRow(rows, name);
        return rows;
    }
}

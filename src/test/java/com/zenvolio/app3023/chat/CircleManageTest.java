/*
 * Tests circle management as seen from the app, with peers whose accounts act through the server
 * and receive pushes. circleWith builds a circle with the join type changed and the given peers
 * applied, for these tests and for CircleRolesTest. Each test drives screens in the order a user
 * would: from the circle profile into members, settings, the announcement or the logo editor.
 * After each action it waits for the numbered push the affected peer gets and checks the push's
 * arguments. Some steps also check the local chat store or the server's reply codes.
 */
package com.zenvolio.app3023.chat;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.circle.activity.CircleAdPublishActivity;
import com.zenvolio.core.circle.activity.CircleAnnouncementWriteActivity;
import com.zenvolio.core.circle.activity.CircleBulletinDetailActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;
import com.zenvolio.core.circle.activity.CircleInfoEditActivity;
import com.zenvolio.core.circle.activity.CircleMembersActivity;
import com.zenvolio.core.circle.activity.CircleSettingActivity;
import com.zenvolio.core.circle.activity.CircleSettingForbidActivity;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A circle's master: removes a member, silences everyone, writes the announcement; a member leaves. */
public class CircleManageTest extends AppTest {

    /** A circle of the owner that anyone may join, joined by the peers. */
    static long circleWith(ChatRun.Account owner, String name, ChatRun.Peer... members) throws Exception {
        // The owner must be newly signed up, because circleOf takes the owner's first circle as
        // the new one.
        long cid = CircleJoinChatTest.circleOf(owner, name);
        // The join type is changed before any peer applies, so each apply below is made against
        // the updated setting.
        ChatRun.api(owner.token, owner.rid, "/v1/clubs/update_type", "cid", "" + cid, "intoType", "1");
        for (ChatRun.Peer p : members) {
            // Each peer applies with its own token and rid. The loop runs zero times if no members
            // are passed.
            ChatRun.api(p.account.token, p.account.rid, "/v1/clubs/members/apply", "cid", "" + cid);
        }
        return cid;
    }

    @Test
    public void masterRemovesSilencesAndAnnounces() throws Exception {
        // This is a run suffix from 0 to 99999 that keeps the names unique between runs; for
        // example, 56789 gives "跑团56789".
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        long cid = circleWith(a, "跑团" + n, b, c);
        ChatRun.signIn(a);
        CircleInfoActivity info = CircleJoinChatTest.info(cid);

        info.findViewById(R.id.member_ll_parent).performClick();
        CircleMembersActivity members = AppRun.waitFor(CircleMembersActivity.class, 5000);
        // The members list fills from the network, so the main looper is pumped for a second
        // before its adapter is read.
        AppRun.pump(1000);
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.list_view)).getRefreshableView();
        ListAdapter rows = list.getAdapter();
        // Rows whose item is not a ClubMember are skipped. For the row whose role id equals c's
        // rid, getView builds a fresh row view, and its kick button is clicked. If c is not
        // listed, nothing is clicked, and the wait for push 30005 below has nothing to receive.
        for (int i = 0; i < rows.getCount(); i++) {
            Object o = rows.getItem(i);
            if (o instanceof ClubMember && ((ClubMember) o).getRole().getId() == c.account.rid) {
                rows.getView(i, null, list).findViewById(R.id.kick_tv).performClick();
            }
        }
        // Kicking asks for confirmation, and the request is sent only after 确定 is tapped.
        ChatRun.tapInDialog("确定");
        // The removed member c gets push 30005, and its kickClubMember.rid must be c's own rid.
        assertEquals(c.account.rid, c.next(30005).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("kickClubMember").getLong("rid"));

        // The profile activity opened earlier is still alive, so its right icon opens the settings
        // screen.
        info.findViewById(R.id.rightIcon).performClick();
        CircleSettingActivity settings = AppRun.waitFor(CircleSettingActivity.class, 5000);
        settings.findViewById(R.id.ll_set_forbid).performClick();
        CircleSettingForbidActivity forbid = AppRun.waitFor(CircleSettingForbidActivity.class, 5000);
        AppRun.pump(1000);
        // The all-members switch is one tap. Member b then receives push 30023, whose allShutup
        // action is "open".
        forbid.findViewById(R.id.ll_all_forbid).performClick();
        assertEquals("open", b.next(30023).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("allShutup").getString("action"));
        // While everyone is silenced, the server answers b's message with 3007 instead of 200.
        assertEquals(3007, b.say(ChatActivity.getClubChannelId(cid), 3, "还能说话吗").getInt("code"));

        // For the owner, this entry opens the announcement editor. In
        // memberReadsAnnouncementAndLeaves, the same view id opens the read-only bulletin for a
        // member.
        info.findViewById(R.id.club_activity_ll).performClick();
        CircleAnnouncementWriteActivity write = AppRun.waitFor(CircleAnnouncementWriteActivity.class, 5000);
        ((EditText) write.findViewById(R.id.contentEdt)).setText("周六七点集合 " + n);
        write.findViewById(R.id.rightTextView).performClick();
        // The announcement reaches members as push 30021, with the text under updateClub.notice.
        JSONObject notice = b.next(30021).getJSONObject("content").getJSONObject("arguments").getJSONObject("updateClub");
        assertEquals("周六七点集合 " + n, notice.getString("notice"));
        b.close();
        c.close();
    }

    @Test
    public void memberReadsAnnouncementAndLeaves() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        // Here b owns the circle and a is the one who joins.
        long cid = CircleJoinChatTest.circleOf(b.account, "夜跑" + n);
        ChatRun.api(b.account.token, b.account.rid, "/v1/clubs/update_type", "cid", "" + cid, "intoType", "1");
        ChatRun.signIn(a);
        CircleInfoActivity info = CircleJoinChatTest.info(cid);
        // With the join type set to 1, a single tap joins. The test waits for b's push 30004
        // before changing the announcement.
        info.findViewById(R.id.bottom_club_action).performClick();
        b.next(30004);
        // The owner sets the announcement through the server, so a's profile is opened again to
        // load it.
        ChatRun.api(b.account.token, b.account.rid, "/v1/clubs/update/announcement", "cid", "" + cid,
                "announcement", "每晚九点 " + n);
        info = CircleJoinChatTest.info(cid);
        // Because a is a member and not the master, this opens CircleBulletinDetailActivity, whose
        // text view must show the new announcement.
        info.findViewById(R.id.club_activity_ll).performClick();
        CircleBulletinDetailActivity bulletin = AppRun.waitFor(CircleBulletinDetailActivity.class, 5000);
        assertEquals("每晚九点 " + n, ((android.widget.TextView) bulletin.findViewById(R.id.textView)).getText().toString());
        info.findViewById(R.id.rightIcon).performClick();
        CircleSettingActivity settings = AppRun.waitFor(CircleSettingActivity.class, 5000);
        // Leaving is confirmed in a dialog. The owner then gets push 30007, whose
        // removeClubMember.rid is a's rid.
        settings.findViewById(R.id.quit_club_btn).performClick();
        ChatRun.tapInDialog("确定");
        assertEquals(a.rid, b.next(30007).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("removeClubMember").getLong("rid"));
        // This checks the app's own chat store: after leaving, a's rid is no longer among the
        // circle's stored members.
        assertFalse(ChatRun.chatStore().club(cid).members.containsKey(a.rid));
        b.close();
    }

    @Test
    public void masterSetsImageAndPublishesAnnouncement() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        long cid = circleWith(a, "画社" + n, b);
        ChatRun.signIn(a);
        ChatRun.ossToServer();
        CircleInfoActivity info = CircleJoinChatTest.info(cid);
        info.findViewById(R.id.club_logo_iv).performClick();
        CircleInfoEditActivity edit = AppRun.waitFor(CircleInfoEditActivity.class, 5000);

        edit.findViewById(R.id.avatarPanel).performClick();
        // Picking an image on the edit screen changes the logo. Member b gets push 30010, whose
        // updateClub.headImg is the new image path.
        ChatRun.pickImage(edit);
        String img = b.next(30010).getJSONObject("content").getJSONObject("arguments")
                .getJSONObject("updateClub").getString("headImg");
        // The local store must hold the same path the push announced.
        assertEquals(img, ChatRun.chatStore().club(cid).imgPath);
        // The new path must differ from the default logo that circleOf set on creation.
        assertFalse(img.endsWith("/logo.png"));

        edit.findViewById(R.id.club_activity_v).performClick();
        // Robolectric records activities started for a result without running them. The recorded
        // intent is therefore taken from the edit screen and started by hand as the publish
        // screen.
        android.content.Intent toPublish = org.robolectric.Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        CircleAdPublishActivity publish = ChatRun.start(CircleAdPublishActivity.class, new android.content.Intent(toPublish));
        ((EditText) publish.findViewById(R.id.anncouncement_et)).setText("周日写生 " + n);
        publish.findViewById(R.id.rightTextView).performClick();
        // Publishing sends push 30021, with the typed text in updateClub.notice.
        JSONObject notice = b.next(30021).getJSONObject("content").getJSONObject("arguments").getJSONObject("updateClub");
        assertEquals("周日写生 " + n, notice.getString("notice"));
        AppRun.settle(3000);
        // The publish screen's result intent is handed back to the edit screen as RESULT_OK under
        // the original intent, which lets the edit screen's result handling update
        // club_activity_tv.
        org.robolectric.Shadows.shadowOf(edit).receiveResult(toPublish, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(publish).getResultIntent());
        assertEquals("周日写生 " + n, ((android.widget.TextView) edit.findViewById(R.id.club_activity_tv)).getText().toString());
        b.close();
    }
}

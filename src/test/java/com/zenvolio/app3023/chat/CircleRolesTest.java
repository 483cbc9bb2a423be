/*
 * Tests the roles a circle's master can assign, with peers acting through the server. Each action
 * starts from the circle profile opened by CircleJoinChatTest.info, on a circle built by
 * CircleManageTest.circleWith. args digs the arguments object out of a peer's push. silence drives
 * the one-member silencing screens and returns the silenced member's notice, so each test only
 * supplies the time row and checks the "wait-time". Server reply codes from peer messages confirm
 * who can still talk.
 */
package com.zenvolio.app3023.chat;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.circle.activity.CircleAllMembersActivity;
import com.zenvolio.core.circle.activity.CircleDescEditActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;
import com.zenvolio.core.circle.activity.CircleInfoEditActivity;
import com.zenvolio.core.circle.activity.CircleMemberForbidTimeActivity;
import com.zenvolio.core.circle.activity.CircleNormalMembersActivity;
import com.zenvolio.core.circle.activity.CircleSettingActivity;
import com.zenvolio.core.circle.activity.CircleSettingForbidActivity;
import com.zenvolio.core.circle.activity.CircleSettingManagerActivity;
import com.zenvolio.core.view.dialog.EditTextDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** A circle's master renames it, describes it, makes a member manager and silences another for ten minutes. */
public class CircleRolesTest extends AppTest {

    /**
     * Every push checked here nests its data as content.arguments.<key>. The lookup throws if any
     * level is missing.
     */
    private static JSONObject args(JSONObject push, String key) throws Exception {
        return push.getJSONObject("content").getJSONObject("arguments").getJSONObject(key);
    }

    @Test
    public void renameSetManagerAndSilenceOne() throws Exception {
        // This is a run suffix from 0 to 99999, so names such as "泳队56789" stay unique between
        // runs.
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        long cid = CircleManageTest.circleWith(a, "泳队" + n, b, c);
        ChatRun.signIn(a);
        CircleInfoActivity info = CircleJoinChatTest.info(cid);

        info.findViewById(R.id.club_logo_iv).performClick();
        CircleInfoEditActivity edit = AppRun.waitFor(CircleInfoEditActivity.class, 5000);
        edit.findViewById(R.id.club_name_v).performClick();
        // Tapping the name row shows the latest dialog, which is cast to EditTextDialog. Its
        // button2 submits the typed name.
        EditTextDialog name = (EditTextDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("水队" + n);
        name.findViewById(R.id.button2).performClick();
        // The new name reaches member b as push 30010, with the name under updateClub.clubName.
        assertEquals("水队" + n, args(b.next(30010), "updateClub").getString("clubName"));
        edit.findViewById(R.id.club_des_v).performClick();
        CircleDescEditActivity desc = AppRun.waitFor(CircleDescEditActivity.class, 5000);
        ((android.widget.EditText) desc.findViewById(R.id.desc_et)).setText("每周三训练");
        desc.findViewById(R.id.rightTextView).performClick();
        // The description is saved in the background, so the test polls the local chat store for
        // up to 10 s before asserting.
        AppRun.until("the circle's new description on the server", 10000, () -> "每周三训练".equals(ChatRun.chatStore().club(cid).desc));
        assertEquals("每周三训练", ChatRun.chatStore().club(cid).desc);

        info.findViewById(R.id.rightIcon).performClick();
        CircleSettingActivity settings = AppRun.waitFor(CircleSettingActivity.class, 5000);
        settings.findViewById(R.id.ll_set_manager).performClick();
        CircleSettingManagerActivity managers = AppRun.waitFor(CircleSettingManagerActivity.class, 5000);
        AppRun.pump(500);
        // The footer of the managers list opens the picker of ordinary members. waitRow then waits
        // for b's nickname before tapRow taps it.
        managers.findViewById(R.id.foot_view).performClick();
        CircleNormalMembersActivity pick = AppRun.waitFor(CircleNormalMembersActivity.class, 5000);
        ChatRun.waitRow(((PullToRefreshListView) pick.findViewById(R.id.list_view)).getRefreshableView(), b.account.nick);
        ChatRun.tapRow(((PullToRefreshListView) pick.findViewById(R.id.list_view)).getRefreshableView(), b.account.nick);
        // Making b a manager sends push 30022 to b. Its assignMaster action is "set", and its rid
        // is b's.
        JSONObject set = args(b.next(30022), "assignMaster");
        assertEquals("set", set.getString("action"));
        assertEquals(b.account.rid, set.getLong("rid"));

        JSONObject silenced = silence(settings, c, R.id.ll_ten_min);
        // The wait time is in milliseconds: 10 × 60 × 1000 = 600000 for the ten-minute row.
        assertEquals(10 * 60 * 1000L, silenced.getLong("wait-time"));
        // Only c was silenced. c's message is refused with 3007, while b, now a manager, still
        // gets 200.
        assertEquals(3007, c.say(ChatActivity.getClubChannelId(cid), 3, "我被禁言了吗").getInt("code"));
        assertEquals(200, b.say(ChatActivity.getClubChannelId(cid), 3, "管理员发言").getInt("code"));
        b.close();
        c.close();
    }

    @Test
    public void silenceOneForTwoHours() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        long cid = CircleManageTest.circleWith(a, "泳队" + n, c);
        ChatRun.signIn(a);
        CircleInfoActivity info = CircleJoinChatTest.info(cid);

        info.findViewById(R.id.rightIcon).performClick();
        CircleSettingActivity settings = AppRun.waitFor(CircleSettingActivity.class, 5000);
        // The two-hour row gives 2 × 60 × 60 × 1000 = 7200000 ms.
        assertEquals(2 * 60 * 60 * 1000L, silence(settings, c, R.id.ll_tw_hour).getLong("wait-time"));
        c.close();
    }

    /** From the circle's settings: silence one member, picked from all members, for the time of that row; the member's notice. */
    private static JSONObject silence(CircleSettingActivity settings, ChatRun.Peer member, int timeRow) throws Exception {
        // This starts on the settings screen the caller has already opened. The forbid screen is
        // pumped briefly before its one-member entry is tapped.
        settings.findViewById(R.id.ll_set_forbid).performClick();
        CircleSettingForbidActivity forbid = AppRun.waitFor(CircleSettingForbidActivity.class, 5000);
        AppRun.pump(500);
        forbid.findViewById(R.id.ll_one_forbid).performClick();
        CircleAllMembersActivity all = AppRun.waitFor(CircleAllMembersActivity.class, 5000);
        // The member list loads in the background, so the row is waited for by nickname before it
        // is tapped.
        ChatRun.waitRow(((PullToRefreshListView) all.findViewById(R.id.list_view)).getRefreshableView(), member.account.nick);
        ChatRun.tapRow(((PullToRefreshListView) all.findViewById(R.id.list_view)).getRefreshableView(), member.account.nick);
        CircleMemberForbidTimeActivity time = AppRun.waitFor(CircleMemberForbidTimeActivity.class, 5000);
        // timeRow is the view id of a duration row, such as R.id.ll_ten_min or R.id.ll_tw_hour.
        // ok_time confirms the choice.
        time.findViewById(timeRow).performClick();
        time.findViewById(R.id.ok_time).performClick();
        // The silenced member receives push 30024, and its oneShutup arguments, including
        // "wait-time", are returned.
        return args(member.next(30024), "oneShutup");
    }
}

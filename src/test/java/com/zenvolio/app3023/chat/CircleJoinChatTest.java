/*
 * Tests the path from a circle's profile screen to its chat, with a second account acting through
 * the server. circleOf creates a circle and reads back its id, and info opens the profile screen
 * and waits until it has loaded. The test runs in order: one user asks to join, and the circle's
 * owner accepts with the verify code from the join push. The reopened profile then leads into the
 * circle's chat, where messages are checked in both directions. Other circle tests reuse circleOf
 * and info.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A circle's profile: asking to join, the master's consent, then the circle's chat. */
public class CircleJoinChatTest extends AppTest {

    /** A circle made by the account through the server; its id. */
    static long circleOf(ChatRun.Account owner, String name) throws Exception {
        // The logo path is built on Url.BASE_DOMAIN. CircleManageTest later asserts that an
        // uploaded image no longer ends in "/logo.png".
        ChatRun.api(owner.token, owner.rid, "/v1/clubs/create", "clubName", name, "imgPath", "http://oss." + com.zenvolio.core.config.Url.BASE_DOMAIN + "/logo.png",
                "lat", "22.5", "lng", "114.0", "loc", "深圳市");
        // This takes the first entry of rolesClubs as the new circle, so it relies on the account
        // having no earlier circle. Every caller here passes a freshly signed-up account.
        return ChatRun.api(owner.token, owner.rid, "/v1/roles/club/list", "rid", "" + owner.rid)
                .getAsJsonArray("rolesClubs").get(0).getAsJsonObject().getAsJsonObject("club").get("id").getAsLong();
    }

    /** The circle's profile screen, as the circle lists open it. */
    static CircleInfoActivity info(long cid) throws Exception {
        // The channel_id extra is the same club channel id that the chat tests compare pushed
        // messages against.
        CircleInfoActivity info = ChatRun.start(CircleInfoActivity.class, new Intent().putExtra("apiCid", cid)
                .putExtra("channel_id", ChatActivity.getClubChannelId(cid)));
        // The screen's club must be present before the bottom button can be tapped. The extra
        // settle lets the remaining background work finish too.
        clubShown(info, 5000);
        AppRun.settle(5000);
        return info;
    }

    /** Waits until the screen holds its club: the profile is asked for only after a background task read the cache. */
    static void clubShown(CircleInfoActivity info, long ms) throws Exception {
        // This reads the activity's private field "club" by reflection. Renaming that field makes
        // getDeclaredField throw NoSuchFieldException, and every test that opens a profile fails.
        java.lang.reflect.Field club = CircleInfoActivity.class.getDeclaredField("club");
        club.setAccessible(true);
        long end = System.currentTimeMillis() + ms;
        // Each round pumps the main looper for 50 ms so the background load can post its result.
        // Past the deadline the loop fails with the elapsed budget in the message instead of
        // hanging.
        while (club.get(info) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the circle's profile was not shown within " + ms + " ms");
            }
            AppRun.pump(50);
        }
    }

    @Test
    public void applyIsAcceptedThenCircleChat() throws Exception {
        // This gives a run suffix from 0 to 99999 that keeps names and message texts apart between
        // runs. For example, nanoTime 123456789 gives 56789, so the names become "甲56789" and
        // "茶会56789".
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        long cid = circleOf(b.account, "茶会" + n);
        ChatRun.signIn(a);

        CircleInfoActivity info = info(cid);
        info.findViewById(R.id.bottom_club_action).performClick();
        TextView asked = (TextView) info.findViewById(R.id.club_info_bottom_tv);
        // The label changes only after the apply request returns, so the test polls for up to 10 s
        // before asserting it.
        AppRun.until("the join button turned to 已申请", 10000, () -> "已申请".equals(asked.getText().toString()));
        assertEquals("已申请", ((TextView) info.findViewById(R.id.club_info_bottom_tv)).getText().toString());
        // The owner's peer receives the join request as push 30002. Its applyJoinClub carries the
        // applicant's rid and the verifyCode that the accept call below needs.
        JSONObject apply = b.next(30002).getJSONObject("content").getJSONObject("arguments").getJSONObject("applyJoinClub");
        assertEquals(a.rid, apply.getLong("rid"));
        // Acceptance happens on the server as the owner. The screen opened before learns nothing
        // of it, which is why info is called again next.
        ChatRun.api(b.account.token, b.account.rid, "/v1/clubs/members/accept", "cid", "" + cid,
                "rid", "" + a.rid, "verifyCode", apply.getString("verifyCode"));

        // The freshly opened profile reflects membership, so its bottom action now reads 开始聊天 and
        // opens the chat instead of applying.
        info = info(cid);
        assertEquals("开始聊天", ((TextView) info.findViewById(R.id.club_info_bottom_tv)).getText().toString());
        info.findViewById(R.id.bottom_club_action).performClick();
        ChatActivity chat = AppRun.waitFor(ChatActivity.class, 5000);
        ChatRun.runChatService();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("圈里好 " + n);
        chat.findViewById(R.id.send_iv).performClick();
        // Push 0 is a chat message here. Its content.cid must be this circle's channel, and its
        // scope must equal the 3 that b.say uses for the circle channel below.
        JSONObject got = b.next(0);
        assertEquals(ChatActivity.getClubChannelId(cid), got.getJSONObject("content").getString("cid"));
        assertEquals(3, got.getInt("scope"));

        // The owner posts into the circle channel; code 200 means the server took it. The test
        // then polls the open chat for up to 10 s until the text is shown.
        assertEquals(200, b.say(ChatActivity.getClubChannelId(cid), 3, "欢迎 " + n).getInt("code"));
        AppRun.until("the circle's welcome in the chat", 10000, () -> ChatP2PTest.shows(chat, "欢迎 " + n));
        assertTrue(ChatP2PTest.shows(chat, "欢迎 " + n));
        b.close();
    }
}

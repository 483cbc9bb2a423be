/*
 * Checks group meditation from a group chat built by GroupChatTest.newGroup. The picker is opened,
 * only b is ticked, and the intent for the live screen is captured and decoded with Gson. Its
 * channel, message, parameters and conversation are checked against the group. b then sends a type
 * 15 message listing b and c as joined with room numbers. The group's strip fills, and the joined
 * list opens c's room. The captured intent finally builds the live screen itself, which must show
 * the strip.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ChooseGXFriendActivity;
import com.zenvolio.core.chat.activity.GXUserListActivity;
import com.zenvolio.core.chat.bean.GroupChatMember;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.network.restful.api.request.chat.GXParams;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.live.LiveRecorderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 共修 in a group chat: members picked for it go to the live screen; who joined opens their rooms. */
public class GroupMeditationTest extends AppTest {

    @Test
    public void pickedMembersGoToTheLiveScreenAndJoinedOnesOpenTheirRooms() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.Peer c = new ChatRun.Peer(ChatRun.signUp("丙" + n));
        ChatActivity group = GroupChatTest.newGroup(a, b, c);
        String cid = b.next(10001).getJSONObject("content").getJSONObject("arguments").getString("cid");

        // The meditation button opens the member picker.
        group.findViewById(R.id.tvGongXiu).performClick();
        ChooseGXFriendActivity choose = AppRun.waitFor(ChooseGXFriendActivity.class, 5000);
        RecyclerView friends = (RecyclerView) choose.findViewById(R.id.rv_friends);
        // Polls up to 10 s, 100 ms per pump, until the adapter is set and at least two rows are
        // laid out; the assert then wants exactly two items.
        long end = System.currentTimeMillis() + 10000;
        while ((friends.getAdapter() == null || friends.getChildCount() < 2) && System.currentTimeMillis() < end) {
            AppRun.pump(100);
        }
        assertEquals(2, friends.getAdapter().getItemCount());
        // Only the row whose name text equals b's nick is clicked, so c stays unpicked.
        for (int i = 0; i < friends.getChildCount(); i++) {
            if (b.account.nick.equals(((TextView) friends.getChildAt(i).findViewById(R.id.tv_user_name)).getText().toString())) {
                friends.getChildAt(i).performClick();
            }
        }
        // Start is captured rather than run: the next started activity's intent is read and
        // checked.
        choose.findViewById(R.id.tv_start).performClick();
        Intent live = shadowOf(choose).getNextStartedActivity();
        assertEquals(LiveRecorderActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(cid, live.getStringExtra("channelId"));
        assertEquals(2, live.getIntExtra("type", 0));
        MessageBody msg = new Gson().fromJson(live.getStringExtra("msg"), MessageBody.class);
        assertEquals(15, msg.type);
        // The message text names the picked b and not the unpicked c.
        assertTrue(msg.text.contains(b.account.nick) && !msg.text.contains(c.account.nick));
        GXParams params = new Gson().fromJson(live.getStringExtra("gxParams"), GXParams.class);
        assertEquals(3, params.getSelectUserIds().size());
        MessageConversation conv = new Gson().fromJson(live.getStringExtra("conversation"), MessageConversation.class);
        assertEquals(cid, conv.getChannelId());
        assertEquals(2, conv.getType());

        // b and c are in their rooms: the group shows who joined; the list opens c's room
        JSONArray joined = new JSONArray()
                .put(new JSONObject().put("uid", b.account.uid).put("rid", b.account.rid).put("nick_name", b.account.nick).put("roomNo", "R" + n))
                .put(new JSONObject().put("uid", c.account.uid).put("rid", c.account.rid).put("nick_name", c.account.nick).put("roomNo", "S" + n));
        // gx becomes the unknownTypeBody of a type 15 message: b and c joined with rooms R+n and
        // S+n, nobody selected, not closed.
        JSONObject gx = new JSONObject().put("joinUserIds", joined).put("selectUserIds", new JSONArray())
                .put("key", "k" + n).put("needAdd", false).put("isClose", false);
        JSONObject sender = new JSONObject().put("uid", b.account.uid).put("roleID", b.account.rid)
                .put("interestID", 3023).put("nick_name", b.account.nick);
        // b sends through the chat server to the group's cid, so a's open group screen receives it
        // as an ordinary group message.
        b.request("chat.chatHandler.send", new JSONObject().put("scope", 2).put("flag", 1).put("content", new JSONObject()
                .put("tempID", 1).put("cid", cid).put("sender", sender).put("body", new JSONObject().put("type", 15)
                        .put("text", b.account.nick + "邀请").put("unknownTypeBody", gx.toString())
                        .put("time", System.currentTimeMillis()))));
        RecyclerView strip = (RecyclerView) group.findViewById(R.id.rv_gx_user);
        end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for both joined members to appear in the group's strip.
        while (strip.getChildCount() < 2 && System.currentTimeMillis() < end) {
            AppRun.pump(100);
        }
        strip.getChildAt(0).performClick();
        GXUserListActivity users = AppRun.waitFor(GXUserListActivity.class, 5000);
        AppRun.pump(300);
        ((RecyclerView) users.findViewById(R.id.rv_gx_user)).getChildAt(1).performClick();
        Intent room = shadowOf(users).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayNewVersionActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("S" + n, room.getStringExtra("room_number"));

        // the live screen the picker opened shows the group's strip of who joined
        LiveRecorderActivity recorder = org.robolectric.Robolectric.buildActivity(LiveRecorderActivity.class, live).setup().get();
        assertEquals(android.view.View.VISIBLE, recorder.findViewById(R.id.rv_gx_user).getVisibility());
        b.close();
        c.close();
    }
}

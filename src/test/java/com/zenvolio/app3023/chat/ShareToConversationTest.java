/*
 * One test shares a circle's card into a chat. User a befriends peer b, b owns a circle, and a
 * first sends b a text so that a local conversation exists for the chooser to list. From the
 * circle's info screen, share opens the chooser, b's row is tapped and the dialog confirmed. The
 * next thing b receives must then be a type 12 card that names the circle.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing a circle's card into a conversation picked from the local conversations. */
public class ShareToConversationTest extends AppTest {

    @Test
    public void circleCardSharedIntoChat() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        long cid = CircleJoinChatTest.circleOf(b.account, "花友" + n);
        ChatRun.signIn(a);
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", ChatP2PTest.friendOf(a.rid, b.account.rid)).putExtra("type", 1));
        ChatRun.runChatService();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗");
        chat.findViewById(R.id.send_iv).performClick();
        // Takes the text off b's side so that the following next call returns the card.
        b.next(0);

        CircleInfoActivity info = CircleJoinChatTest.info(cid);
        info.findViewById(R.id.rl_share).performClick();
        ConversationChooseActivity choose = AppRun.waitFor(ConversationChooseActivity.class, 5000);
        // Gives the chooser time to fill its list before b's row is looked up.
        AppRun.pump(500);
        ChatRun.tapRow((ListView) choose.findViewById(R.id.list), b.account.nick);
        ChatRun.tapInDialog("是");
        JSONObject card = b.next(0).getJSONObject("content").getJSONObject("body");
        assertEquals(12, card.getInt("type"));
        // The circle's name, carrying this run's suffix, must appear somewhere in the card.
        assertTrue(card.toString().contains("花友" + n));
        b.close();
    }
}

/*
 * Drives a one-to-one chat between two fresh accounts that are made friends. The first account
 * sends two texts from the chat screen, and the second account's peer connection takes each one
 * and then answers with a third. The settings screen is opened from the chat's right title button
 * and checked in order: its row labels, a keyword search of history whose first hit opens in its
 * surrounding messages, pin and notification toggles read back from the local conversation store,
 * and clearing the history after a confirming dialog.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.activity.ChatHistorySearchActivity;
import com.zenvolio.core.chat.activity.ChatSearchResultSelectedActivity;
import com.zenvolio.core.chat.activity.ChatSettingActivity;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.MessageHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One to one chat settings: its rows' words, history search with the hit in context, pin, mute, clear. */
public class ChatSettingsTest extends AppTest {

    @Test
    public void searchHistoryPinMuteAndClear() throws Exception {
        // The nanosecond remainder, 0 to 99999, suffixes names and texts so that accounts and
        // messages from one run are unlikely to match another run's.
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        ChatRun.signIn(a);
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", ChatP2PTest.friendOf(a.rid, b.account.rid)).putExtra("type", 1));
        ChatRun.runChatService();
        for (String text : new String[]{"苹果 " + n, "香蕉 " + n}) {
            ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
            chat.findViewById(R.id.send_iv).performClick();
            // Each send is paired with the peer taking its next message, so both texts have
            // arrived before the friend answers.
            b.next(0);
        }
        // The friend's side comes first here, and the same channel id is used later to read the
        // conversation and the messages back.
        String cid = ChatActivity.getP2PChannelId(b.account.uid, b.account.rid, a.uid, a.rid);
        b.say(cid, 1, "苹果派 " + n);
        // Waits up to 10 s for the reply to be shown, so all three messages are in the history
        // before it is searched.
        AppRun.until("the friend's message in the chat", 10000, () -> ChatP2PTest.shows(chat, "苹果派 " + n));

        chat.findViewById(R.id.rightTextView).performClick();
        ChatSettingActivity settings = AppRun.waitFor(ChatSettingActivity.class, 5000);
        assertEquals("查找聊天记录", ((TextView) settings.findViewById(R.id.tvSearchMsg)).getText().toString());
        assertEquals("清空聊天记录", ((TextView) settings.findViewById(R.id.tvClearMsg)).getText().toString());
        assertEquals("置顶聊天", ((TextView) ((ViewGroup) settings.findViewById(R.id.setTopPanel)).getChildAt(0)).getText().toString());
        assertEquals("新消息通知", ((TextView) ((ViewGroup) settings.findViewById(R.id.notifyMsgPanel)).getChildAt(0)).getText().toString());
        settings.findViewById(R.id.tvSearchMsg).performClick();
        ChatHistorySearchActivity search = AppRun.waitFor(ChatHistorySearchActivity.class, 5000);
        ((EditText) search.findViewById(R.id.etSearch)).setText("苹果");
        ListView hits = (ListView) search.findViewById(R.id.lv);
        // History holds "苹果 n", "香蕉 n" and "苹果派 n". The keyword 苹果 matches the first and the
        // third, which gives 2 hits.
        assertEquals(2, hits.getAdapter().getCount());
        hits.performItemClick(null, 0, 0);
        ChatSearchResultSelectedActivity context = AppRun.waitFor(ChatSearchResultSelectedActivity.class, 5000);
        // Gives the context screen time to load its rows before the adapter is read.
        AppRun.pump(500);
        ListView around = ((PullToRefreshListView) context.findViewById(R.id.result_list)).getRefreshableView();
        boolean found = false;
        for (int i = 0; i < around.getAdapter().getCount(); i++) {
            Object o = around.getAdapter().getItem(i);
            // Rows that aren't message objects are skipped by the type check, and the test passes
            // if any message text starts with the keyword.
            found |= o instanceof MessageObj && ((MessageObj) o).content.body.text.startsWith("苹果");
        }
        assertTrue(found);

        // The settings screen stays alive under the search screens, so its panels are clicked
        // directly. Each click toggles its setting, and the pump lets the change reach the store
        // before it is read back.
        settings.findViewById(R.id.setTopPanel).performClick();
        settings.findViewById(R.id.notifyMsgPanel).performClick();
        AppRun.pump(300);
        MessageConversation conv = ConversationHandler.getConversationByChannelId2(a.rid, cid);
        // A pinned conversation has a top order above zero, and notifications are now off.
        assertTrue(conv.getTopOrder() > 0);
        assertFalse(conv.getIsNotify());

        // Clearing only happens after the dialog's 是 button is tapped. After that, the keyword
        // query on this channel must return no messages.
        settings.findViewById(R.id.tvClearMsg).performClick();
        ChatRun.tapInDialog("是");
        assertEquals(0, MessageHelper.getMessageListByChannelIdAndKeyWords(a.rid, cid, "苹果").size());
        b.close();
    }
}

/*
 * Tests that a message arriving while the app sits on its home screen raises a notification whose
 * tap, delivered to that home, opens the conversation. The friend's socket sends the message, and
 * the notification's pending intent is fired. The resulting intent is handed to the existing home
 * through onNewIntent.
 */
package com.zenvolio.app3023.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.config.Url;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChatService's notification of a new message, tapped: the home opens that conversation. */
public class ChatNotificationTest extends AppTest {

    @Test
    public void aTappedNotificationOpensItsConversation() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Account friend = ChatRun.signUp("乙" + n);
        // Set before the Peer is made so say() sends it as the sender's avatar.
        friend.avatar = Url.HEAD_SERVER_URL + "/static/base/avatar" + n + ".png"; // a picture the server serves
        ChatRun.Peer b = new ChatRun.Peer(friend);
        ChatRun.befriend(a, b);
        IndexActivity home = ChatRun.signIn(a);
        // Starts the chat service the way an unlock does, so the app is connected when the message
        // is sent.
        ChatRun.unlock();

        String cid = ChatActivity.getP2PChannelId(a.uid, a.rid, friend.uid, friend.rid);
        assertEquals(200, b.say(cid, 1, "新消息 " + n).getInt("code"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        List<Notification> shown;
        while ((shown = shadowOf(manager).getAllNotifications()).isEmpty()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no notification of the message");
            }
            AppRun.pump(100);
        }
        // Firing the first notification's pending intent records the activities it starts; those
        // are read back from the application's shadow until the home's intent turns up, and
        // running out first fails the test.
        shown.get(0).contentIntent.send();
        Intent tapped;
        do {
            tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (tapped == null) {
                throw new AssertionError("the notification opened no home");
            }
        } while (!IndexActivity.class.getName().equals(tapped.getComponent().getClassName()));
        // the home is open: the intent's CLEAR_TOP and SINGLE_TOP hand it to that home
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, tapped);
        ChatActivity chat = AppRun.waitFor(ChatActivity.class, 5000);
        assertTrue(ChatP2PTest.shows(chat, "新消息 " + n));
        b.close();
    }
}

/*
 * Checks voice messages through the chat screen, with the Microphone shadow installed by the
 * config annotation. Input is switched to voice and the mic button is held for 2.3 s with
 * synthetic touch events. The friend must then receive a voice message whose address serves the
 * recorded bytes. Media player shadow hooks capture each player the app creates. Tapping one's own
 * voice row must play the local recording. Tapping the friend's voice, which is stored in the
 * object store, must play a downloaded local copy with the same bytes. The fetch helper is also
 * used by the video test.
 */
package com.zenvolio.app3023.chat;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice messages: held mic button records, the sound goes up to the object store and to the friend; a received one plays. */
@Config(shadows = Microphone.class)
public class ChatVoiceTest extends AppTest {

    @Test
    public void recordedVoiceReachesTheFriendAndReceivedOnePlays() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        ChatRun.ossToServer();
        ChatRun.signIn(a);
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", ChatP2PTest.friendOf(a.rid, b.account.rid)).putExtra("type", 1));
        ChatRun.runChatService();

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // These bytes are what the voice address must serve back at the upload check below.
        Microphone.sound = ("#!AMR\n" + n).getBytes("UTF-8");
        chat.findViewById(R.id.ivVoiceOrKeyboard).performClick();
        View mic = chat.findViewById(R.id.btn_yuyin);
        // The first click must switch the input to voice, which makes the hold-to-talk button
        // visible.
        assertEquals(View.VISIBLE, mic.getVisibility());
        long t = SystemClock.uptimeMillis();
        // Touch down at t, 2300 ms of pumped time, then touch up at t + 2300. This gives a 2.3 s
        // recording, which is why the length is checked as at least 2 rather than an exact value.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRun.pump(2300);
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 2300, MotionEvent.ACTION_UP, 10, 10, 0));
        JSONObject voice = b.next(0).getJSONObject("content").getJSONObject("body");
        assertEquals(3, voice.getInt("type"));
        assertTrue(voice.getInt("voiceLength") >= 2);
        String url = voice.getString("voiceUrl");
        assertArrayEquals(Microphone.sound, fetch(url));

        // A one-element array lets the anonymous listener store the player. It holds the latest
        // one created, so each check sees the player made by the most recent tap.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 2000 ms duration and no preparation delay, so the
                // shadowed player has media info for whatever source the chat sets.
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player[0] = mp;
            }
        });
        // tapping one's own voice plays the recording kept on the phone
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // The only voice row so far is the sender's own 2-second recording, whose label starts
        // with 00:0.
        ChatRun.waitRow(list, "00:0").findViewById(R.id.msg_view).performClick();
        AppRun.pump(300);
        // One's own voice plays from the file the microphone shadow wrote, not from the uploaded
        // address.
        assertEquals(DataSource.toDataSource(Microphone.file), shadowOf(player[0]).getDataSource());

        // the friend answers with a voice of their own; tapping it plays the downloaded file
        byte[] answer = ("#!AMR\nanswer" + n).getBytes("UTF-8");
        ChatRun.chatStore().store.feeds.putObject("/" + b.account.uid + "/v" + n, answer, "audio/amr");
        // Built from the same path used to store the answer, so it resolves to those bytes.
        String answerUrl = "http://oss." + com.zenvolio.core.config.Url.BASE_DOMAIN + "/" + b.account.uid + "/v" + n;
        JSONObject sender = new JSONObject().put("uid", b.account.uid).put("roleID", b.account.rid)
                .put("interestID", 3023).put("nick_name", b.account.nick);
        b.request("chat.chatHandler.send", new JSONObject().put("scope", 1).put("flag", 1).put("content", new JSONObject()
                .put("tempID", 1).put("cid", ChatActivity.getP2PChannelId(a.uid, a.rid, b.account.uid, b.account.rid))
                .put("sender", sender).put("body", new JSONObject().put("type", 3).put("voiceUrl", answerUrl)
                        .put("voiceLength", 7).put("time", System.currentTimeMillis()))));
        // The row is found by the 00:07 label that the friend's voiceLength of 7 produces.
        View row = ChatRun.waitRow(list, "00:07");
        row.findViewById(R.id.msg_view).performClick();
        AppRun.pump(300);
        assertTrue(shadowOf(player[0]).isReallyPlaying());
        // The local path kept for the server address must be what the player opened, and that file
        // must hold the friend's bytes. This shows the voice was downloaded before playing.
        String played = com.zenvolio.core.database.handler.CommonHandler.getLocalPathByServerUrl2(answerUrl);
        assertEquals(DataSource.toDataSource(played), shadowOf(player[0]).getDataSource());
        assertArrayEquals(answer, Files.readAllBytes(Paths.get(played)));
        b.close();
    }

    /**
     * Reads the whole response at an address into memory in 4 KB chunks until the stream ends,
     * then returns the bytes. Tests compare these bytes with what was uploaded.
     */
    static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            for (int k; (k = in.read(buf)) > 0; ) {
                out.write(buf, 0, k);
            }
        }
        return out.toByteArray();
    }
}

/*
 * Checks video messages in both directions through the chat screen. On the sending side, a small
 * file is written to the cache directory and registered with Robolectric's media metadata shadow.
 * The video button's recorder request is then answered with that file, and the friend's received
 * message is checked for type, length, uploaded bytes and thumbnail address. On the receiving
 * side, the friend's peer puts a file in the object store and sends a video message pointing at
 * it. Tapping that row's image must open the player on exactly that address.
 */
package com.zenvolio.app3023.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.util.TimeUtils;
import com.zenvolio.core.video.activity.VideoPlayerActivity;
import com.zenvolio.core.video.activity.VideoRecorderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video messages: a recorded video goes up with its thumbnail and reaches the friend; a received one opens the player. */
public class ChatVideoTest extends AppTest {

    @Test
    public void recordedVideoReachesTheFriendAndReceivedOneOpensThePlayer() throws Exception {
        long n = System.nanoTime() % 100000;
        ChatRun.Account a = ChatRun.signUp("甲" + n);
        ChatRun.Peer b = new ChatRun.Peer(ChatRun.signUp("乙" + n));
        ChatRun.befriend(a, b);
        ChatRun.ossToServer();
        ChatRun.signIn(a);
        ChatActivity chat = ChatRun.start(ChatActivity.class, new Intent().putExtra("from", 1)
                .putExtra("contact", ChatP2PTest.friendOf(a.rid, b.account.rid)).putExtra("type", 1));
        ChatRun.runChatService();

        // the recorder's answer: a 4 s video file whose middle frame the decoder knows
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v" + n + ".mp4");
        // The bytes need not form a real MP4: the metadata shadow supplies width, height, duration
        // and frame, and the test only compares these bytes after the upload.
        byte[] bytes = ("mp4 video " + n).getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff2266aa);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // Frame times are in microseconds, so 2000000 is 2 s, the middle of the 4000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 2000000L, frame);

        chat.findViewById(R.id.tvVideo).performClick();
        // Robolectric does not run the started recorder, so the test takes the for-result intent
        // it was given and replies with RESULT_OK plus the path and a 4 second time.
        Intent recorder = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("extra_video_path", video.getPath()).putExtra("extra_video_time", 4));
        // The friend's peer reads the message the chat sent, and the checks look at its content
        // body.
        JSONObject got = b.next(0).getJSONObject("content").getJSONObject("body");
        assertEquals(4, got.getInt("type"));
        // Matches the 4 passed as extra_video_time.
        assertEquals(4, got.getInt("videoLength"));
        // Downloading the uploaded address must return the exact bytes written above, so the
        // upload carried the file unchanged.
        assertArrayEquals(bytes, ChatVoiceTest.fetch(got.getString("videoUrl")));
        // Only the prefix of the thumbnail address is checked, since the app chooses the rest of
        // its name.
        assertTrue(got.getString("videoImageUrl").startsWith("http://oss."));

        // the friend's video: its row opens the player on the stored file's address
        String path = "/" + b.account.uid + "/video" + n;
        ChatRun.chatStore().store.feeds.putObject(path, bytes, "video/mp4");
        // The address joins the oss host with the same path the object was stored under, so the
        // player gets an address the store serves.
        String url = "http://oss." + Url.BASE_DOMAIN + path;
        JSONObject sender = new JSONObject().put("uid", b.account.uid).put("roleID", b.account.rid)
                .put("interestID", 3023).put("nick_name", b.account.nick);
        // The friend sends straight through the chat handler. The channel id has the receiver's
        // side first, and the message reuses the thumbnail address uploaded above.
        b.request("chat.chatHandler.send", new JSONObject().put("scope", 1).put("flag", 1).put("content", new JSONObject()
                .put("tempID", 1).put("cid", ChatActivity.getP2PChannelId(a.uid, a.rid, b.account.uid, b.account.rid))
                .put("sender", sender).put("body", new JSONObject().put("type", 4).put("videoUrl", url)
                        .put("videoImageUrl", got.getString("videoImageUrl")).put("videoLength", 9)
                        .put("time", System.currentTimeMillis()))));
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // The 9-second duration label tells this row apart from the sender's own 4-second video.
        ChatRun.waitRow(list, TimeUtils.formatDuration(9)).findViewById(R.id.ivImg).performClick();
        VideoPlayerActivity player = AppRun.waitFor(VideoPlayerActivity.class, 5000);
        assertEquals(url, player.getIntent().getStringExtra("extra_url"));
        b.close();
    }
}

/*
 * Drives the feed's video flow through the app's screens under Robolectric and checks what the
 * server's feed store ends up holding. postClip is the shared path for the upload tests. It opens
 * the topic list's publish menu and answers the recorder's result with a small file whose metadata
 * and frames are registered on ShadowMediaMetadataRetriever. It then types the text and confirms
 * the not-on-Wi-Fi dialog. The first test reads the stored post's JSON content, the second points
 * the upload endpoint at port 1 so sending fails and checks the resend prompt, and the third
 * drives VideoPreviewActivity directly. The endpoint is a JVM-wide system property, so the first
 * test sets it before posting and the second resets it in finally.
 */
package com.zenvolio.app3023.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonParser;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.video.activity.VideoPreviewActivity;
import com.zenvolio.core.video.activity.VideoRecorderActivity;
import com.zenvolio.stub.server.store.FeedStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedVideoTest extends AppTest {

    @Test
    public void videoPostUploadsClipAndCoverWithItsDuration() throws Exception {
        // The endpoint lives in a system property shared by every test in the JVM, so it is set
        // before anything uploads.
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        // Read after SignUp.newUser; this role id is what waitPost matches the stored post's
        // sender against.
        long rid = AppApplication.getCurrentUserRole(3023L).getId();
        FeedListActivity list = Feeds.openTopicList(user.index);
        // nanoTime makes the text unique, so waitPost cannot pick up a post left by another test
        // in the same store.
        String text = "#活动栏# 溪声 " + System.nanoTime();
        postClip(list, text);

        // Polls for up to 15 s of real time, advancing the main looper in 50 ms steps, until the
        // store holds a post by this role with exactly this text.
        FeedStore.Post post = Feeds.waitPost(rid, text, 15000);
        assertEquals(3, post.type);
        // The post's content is a JSON string carrying the clip's duration and the two uploaded
        // URLs.
        JsonObject content = new JsonParser().parse(post.content).getAsJsonObject();
        // 8 matches the extra_video_time of 8 handed back by the recorder in postClip and the 8000
        // ms duration registered for the clip.
        assertEquals(8, content.get("duration").getAsInt());
        // Both URLs must begin with the host prefix that ossToServer set, so the clip and its
        // cover went through that endpoint.
        assertTrue(content.get("videoUrl").getAsString().startsWith("http://oss."));
        assertTrue(content.get("videoImage").getAsString().startsWith("http://oss."));
    }

    /** The object store can't be reached: the post is marked failed, and its resend asks again after each answer. */
    @Test
    public void failedVideoPostCanBeResentAfterEachTry() throws Exception {
        // Port 1 on the object store host gives every upload a failing connection; the finally
        // block puts the endpoint back for later tests.
        System.setProperty("zenvolio.oss.endpoint", "http://oss." + Url.BASE_HOST + ":1");
        try {
            FeedListActivity list = Feeds.openTopicList(SignUp.newUser().index);
            // A one-element array lets the anonymous receiver bump a counter the test reads, since
            // captured locals must be effectively final.
            final int[] results = new int[1];
            // Each local broadcast with this action is counted; the count rising after a resend is
            // how the test knows that attempt has ended.
            android.support.v4.content.LocalBroadcastManager.getInstance(list).registerReceiver(new android.content.BroadcastReceiver() {
                public void onReceive(android.content.Context c, Intent i) {
                    results[0]++;
                }
            }, new android.content.IntentFilter("LocalBroadcastUtils.ACTION_FEED_LIST_UPDATE_LOCAL_FEED"));
            postClip(list, "雨声 " + System.nanoTime());
            // The pull-to-refresh wrapper holds the real ListView, whose header rows come before
            // the posts.
            final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
            // The post just sent is expected at the top, so rows(...).get(0) is it; the wait ends
            // once it is flagged as a sending failure.
            Feeds.until(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return Feeds.rows(rows).get(0).isSendingFailure();
                }
            }, 15000, "the unsent post is not marked as failed");
            Feeds.pass(300);
            // Child views are indexed from the first visible row, so header count minus first
            // visible position is the first post's row; with one header and nothing scrolled, that
            // is child 1.
            View resend = rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()).findViewById(R.id.tvReSend);

            // resend: the Wi-Fi question, answered "not now"; resend again asks again
            resend.performClick();
            // Kept so a later prompt can be told apart from this one by identity.
            Dialog asked = ShadowDialog.getLatestDialog();
            // The first clickable text declines sending now.
            Feeds.clickInDialog(0);
            resend.performClick();
            // A different dialog that is showing proves the second resend asked again instead of
            // sending silently.
            assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
            // this time sent anyway; it fails again, and resend asks once more
            asked = ShadowDialog.getLatestDialog();
            // Snapshot of the counter, so the wait below only passes on a broadcast that follows
            // this resend.
            final int before = results[0];
            Feeds.clickInDialog(1);
            Feeds.until(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return results[0] > before;
                }
            }, 15000, "the resent post did not fail");
            // After the failed resend, the control must still prompt afresh.
            resend.performClick();
            assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Feeds.ossToServer();
        }
    }

    @Test
    public void previewPlaysTheClipAndHandsItBackOrAsksForARetake() throws Exception {
        IndexActivity index = AppRun.index();
        // An empty file is enough: the preview only needs a path, which the test expects to reach
        // the VideoView and come back in the result.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec" + System.nanoTime() + ".mp4");
        new FileOutputStream(clip).close();
        // the Intent VideoRecorderActivity.openPreview builds once the clip is encoded
        Intent shown = new Intent(index, VideoPreviewActivity.class).putExtra("video_path", clip.getAbsolutePath());
        // setup runs the activity through create, start, resume and visible, so its views exist
        // and are laid out.
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, shown).setup().get();
        Feeds.pass(300);
        // The VideoView is found by walking the window's view tree; its shadow records the path it
        // was given.
        assertEquals(clip.getAbsolutePath(), shadowOf(videoView(preview.getWindow().getDecorView())).getVideoPath());
        preview.findViewById(R.id.chooseBtn).performClick();
        // Choosing the clip must finish the preview with RESULT_OK and the same path under
        // video_path.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(clip.getAbsolutePath(), shadowOf(preview).getResultIntent().getStringExtra("video_path"));
        // Ends the finished preview as the system would, so its window is gone before a second
        // instance is built from the same Intent.
        Feeds.end(preview);

        // 重新拍摄 (the left text): back to the recorder without a clip
        VideoPreviewActivity again = Robolectric.buildActivity(VideoPreviewActivity.class, shown).setup().get();
        Feeds.pass(300);
        again.findViewById(R.id.leftTextView).performClick();
        assertTrue(again.isFinishing());
        // The retake path finishes with RESULT_CANCELED and the test reads no result Intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        Feeds.end(again);
    }

    /** The list's publish menu, its video item, an 8 s clip from the recorder, the text, sent (though not on Wi-Fi). */
    private static void postClip(FeedListActivity list, String text) throws Exception {
        list.findViewById(R.id.rightIcon).performClick();
        // The pause lets the menu's delayed main-looper work run before its video item is touched.
        Feeds.pass(700);
        // The item is tapped with touch events through Feeds.tap, which then lets 400 ms pass.
        Feeds.tap(list.findViewById(R.id.feedPublishVideoLL));
        // Drains the started-for-result queue down to the recorder Intent, which receiveResult
        // must echo so the list matches the result to its request.
        Intent recorder = Feeds.startedForResult(list, VideoRecorderActivity.class);

        // the recorder hands over an 8 s clip; the device decodes its frames
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        FileOutputStream out = new FileOutputStream(clip);
        // The bytes only give the file content; the shadow retriever answers from what is
        // registered for this path, not from the file.
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        out.close();
        // A 64×48 frame matches the width and height registered below.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff884422);
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        // 8000 ms is the clip's length. Frame times are in microseconds: -1 asks for any frame,
        // and 0, 4000000 and 8000000 are the start, middle and end of those 8 s.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        for (long t : new long[]{-1, 0, 4000000, 8000000}) {
            ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), t, frame);
        }
        // The extras are what the list reads from the recorder: the clip's path and its length in
        // seconds.
        shadowOf(list).receiveResult(recorder, Activity.RESULT_OK, new Intent()
                .putExtra("extra_video_path", clip.getAbsolutePath()).putExtra("extra_video_time", 8));

        // Waits up to 3 s for the publish screen that the list opens from this result.
        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        ((EditText) publish.findViewById(R.id.etText)).append(text);
        publish.findViewById(R.id.rightTextView).performClick();
        // not on Wi-Fi: the app asks first; the user sends anyway (the dialog's second button)
        Feeds.clickInDialog(1);
        // Fails unless the publish screen finished, then hands its result to the list and ends it.
        Feeds.returnResult(list, publish);
    }

    /**
     * Depth-first search that returns the first VideoView under v, or null when there is none.
     */
    private static VideoView videoView(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = videoView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives the live broadcast recorder under Robolectric and checks what its upload path leaves in
 * the server's feed store: rooms, their parts, cover, status and playlist. record is the shared
 * start. It sets up a recording phone through Devices, pauses Choreographer frames, opens the
 * recorder from its tab and binds UploadService by hand. It then feeds camera preview frames until
 * the recorder's recordTime passes 2300 and confirms ending. running advances the app's clock 16
 * ms and its background work 20 ms per step, and private fields of the recorder and of
 * UploadQueueThread are read or replaced by reflection. devicesOff undoes the device setup and the
 * paused frames after each test.
 */
package com.zenvolio.app3023.feed;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.Video;
import com.zenvolio.core.video.live.LiveRecorderActivity;
import com.zenvolio.core.video.live.LiveUploadActivity;
import com.zenvolio.core.video.live.upload.UploadQueueThread;
import com.zenvolio.core.video.live.upload.UploadService;
import com.zenvolio.stub.server.store.FeedStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveBroadcastTest extends AppTest {

    /**
     * Runs even when a test fails, so paused frames and the recording devices never carry into the
     * next test.
     */
    @After
    public void devicesOff() {
        Devices.reset();
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void broadcastIsUploadedListedAndPlayedBack() throws Exception {
        SignUp user = SignUp.newUser();
        final String title = "晚课 " + System.nanoTime();
        // the room is created on the server; the recorder takes its number and records 2 s
        final LiveRecorderActivity recorder = record(user, false, title);
        // The room number the recorder took from the server, read by reflection from its private
        // field.
        final String roomNo = (String) field(recorder, "roomNo");
        final FeedStore.Room held;
        // Store reads hold the store's monitor, as Feeds.waitPost does, because upload threads add
        // to it while the test reads.
        synchronized (Feeds.store()) {
            held = Feeds.feeds().room(roomNo);
        }
        assertEquals(title, held.title);
        // the last part is encoded and uploaded: the server holds it under the room
        running(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                synchronized (Feeds.store()) {
                    return held.segments.size() > 0 && held.cover != null && held.cover.startsWith("http");
                }
            }
        }, 15000, "no part of the broadcast reached the server");
        // a part file still in the room's folder when its upload ends
        final java.io.File partDir = new java.io.File(LiveRecorderActivity.getPartDir(roomNo));
        // An extra file named like a part is added after uploading, so the later wait proves the
        // whole folder is removed, not only the files the upload knew of.
        assertTrue(new java.io.File(partDir, "index99").createNewFile());
        recorder.findViewById(R.id.endOnlineDoneBtn).performClick();
        running(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.isFinishing();
            }
        }, 5000, "the recorder did not close");
        Feeds.end(recorder);
        // Status 2 is checked at once after the recorder ended, not polled.
        assertEquals(2, held.status);
        running(new Callable<Boolean>() {
            public Boolean call() {
                return !partDir.exists();
            }
        }, 5000, "the room's part files were left");

        // the discover tab's talks page lists the broadcast; its row plays the recording back
        final IndexActivity index = user.index;
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(1).performClick();
        // The tab strip is created only once the discover page is shown, so its presence marks the
        // page as open.
        running(new Callable<Boolean>() {
            public Boolean call() {
                return index.findViewById(R.id.tabs) != null;
            }
        }, 3000, "the discover tab did not open");
        ViewGroup titles = (ViewGroup) ((ViewGroup) user.index.findViewById(R.id.tabs)).getChildAt(0);
        // Title 2 is the talks page named in the comment above.
        titles.getChildAt(2).performClick();
        final View page = user.index.getWindow().getDecorView();
        running(new Callable<Boolean>() {
            public Boolean call() {
                return Feeds.text(page, title) != null;
            }
        }, 5000, "the broadcast is not listed");
        // Climbs from the row's title text to the list that holds it.
        ListView rows = (ListView) parentList(Feeds.text(page, title));
        // Every row whose Video carries this room number is clicked; the loop does not stop at the
        // first.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object o = rows.getAdapter().getItem(i);
            if (o instanceof Video && roomNo.equals(((Video) o).getRoomNo())) {
                rows.performItemClick(null, i, i);
            }
        }
        final VideoPlayNewVersionActivity player = AppRun.waitFor(VideoPlayNewVersionActivity.class, 3000);
        assertEquals(roomNo, player.getIntent().getStringExtra("room_number"));
        // The player is ready once its VideoView has been given a path.
        running(new Callable<Boolean>() {
            public Boolean call() {
                View v = player.findViewById(R.id.video_holder_view);
                return v != null && shadowOf((VideoView) v).getVideoPath() != null;
            }
        }, 5000, "the recording was not played");
        String path = shadowOf((VideoView) player.findViewById(R.id.video_holder_view)).getVideoPath();
        player.findViewById(R.id.iv_close).performClick();
        Feeds.end(player);
        // the played playlist is the room's, ended, with the uploaded part
        java.util.Scanner in = new java.util.Scanner(new java.net.URL(path).openStream(), "UTF-8").useDelimiter("\\A");
        String playlist = in.next();
        in.close();
        assertTrue(path, path.contains(roomNo));
        // The playlist must list the first uploaded part and carry the HLS #EXT-X-ENDLIST tag,
        // which marks a finished recording.
        assertTrue(playlist, playlist.contains(held.segments.get(0).url) && playlist.contains("#EXT-X-ENDLIST"));
    }

    @Test
    public void offlineRecordingIsPublishedFromTheUploadScreen() throws Exception {
        SignUp user = SignUp.newUser();
        final String title = "离线 " + System.nanoTime();
        final LiveRecorderActivity recorder = record(user, true, title);
        final String roomNo = (String) field(recorder, "roomNo");
        synchronized (Feeds.store()) {
            // Recording offline creates no room on the server.
            assertTrue(Feeds.feeds().room(roomNo) == null);
        }
        // Per the failure message, uploadFinished here marks the local encoding as done.
        running(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) field(recorder, "uploadFinished");
            }
        }, 15000, "the recording was not encoded");
        // the offline end panel: publish at once opens the upload screen, which sends the room
        recorder.findViewById(R.id.endOfflinePublishAtOnceBtn).performClick();
        final LiveUploadActivity upload = AppRun.waitFor(LiveUploadActivity.class, 3000);
        // The recorder is ended only after the upload screen is open, which is what it starts.
        Feeds.end(recorder);
        running(new Callable<Boolean>() {
            public Boolean call() {
                return Feeds.text(upload.findViewById(R.id.listView), title) != null;
            }
        }, 5000, "the upload screen does not list the recording");
        // Only the upload screen sends the room, so its arrival with parts shows that the screen
        // did the publishing.
        running(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                synchronized (Feeds.store()) {
                    FeedStore.Room held = Feeds.feeds().room(roomNo);
                    return held != null && held.segments.size() > 0;
                }
            }
        }, 15000, "the recording did not reach the server");
        synchronized (Feeds.store()) {
            assertEquals(title, Feeds.feeds().room(roomNo).title);
        }
        // Feeds.end requires a finishing activity, so finish is called first.
        upload.finish();
        Feeds.end(upload);
    }

    /** Each part's notice to the server gives its connection back to the upload's client. */
    @Test
    public void uploadedPartsLeaveNoConnectionInUse() throws Exception {
        final LiveRecorderActivity recorder = record(SignUp.newUser(), false, "早课 " + System.nanoTime());
        final String roomNo = (String) field(recorder, "roomNo");
        // The client is a static field, read with a null target.
        Field client = UploadQueueThread.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        final okhttp3.ConnectionPool pool = ((okhttp3.OkHttpClient) client.get(null)).connectionPool();
        running(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                synchronized (Feeds.store()) {
                    return Feeds.feeds().room(roomNo).segments.size() > 0;
                }
            }
        }, 15000, "no part of the broadcast reached the server");
        running(new Callable<Boolean>() {
            public Boolean call() {
                // All connections idle means each notice's response was closed and its connection
                // returned; with 2 connections and 1 idle, the wait goes on.
                return pool.idleConnectionCount() == pool.connectionCount();
            }
        }, 5000, "a notice holds its connection");
        recorder.findViewById(R.id.endOnlineDoneBtn).performClick();
        running(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.isFinishing();
            }
        }, 5000, "the recorder did not close");
        Feeds.end(recorder);
    }

    /** A part's notice and the end notice that the server refuses are sent again after a pause, not at once. */
    @Test
    public void refusedNoticesAreSentAgainAfterAPause() throws Exception {
        // Vectors, because the interceptor adds from the upload's threads while the test reads.
        final java.util.List<Long> parts = new java.util.Vector<>();
        final java.util.List<Long> ends = new java.util.Vector<>();
        Field client = UploadQueueThread.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        // The field may still be null; then a fresh builder is used, and the finally block puts
        // back whatever was there.
        Object given = client.get(null);
        okhttp3.OkHttpClient.Builder refusing = given == null ? new okhttp3.OkHttpClient.Builder()
                : ((okhttp3.OkHttpClient) given).newBuilder();
        client.set(null, refusing.addInterceptor(new okhttp3.Interceptor() {
            public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                okhttp3.Request r = chain.request();
                okhttp3.FormBody form = r.body() instanceof okhttp3.FormBody ? (okhttp3.FormBody) r.body() : null;
                // An end notice is recognised by a form whose last field is named status.
                boolean end = form != null && "status".equals(form.name(form.size() - 1)); // the end of the upload
                // Part notices are sorted by path, end notices by the form check, and other
                // requests get null and pass through untouched.
                java.util.List<Long> sent = r.url().encodedPath().endsWith("/online/uploadIndex") ? parts : end ? ends : null;
                // Each try's time is recorded, and only the first of each kind gets a 500 reply.
                if (sent != null && sent.add(System.nanoTime()) && sent.size() == 1) {
                    return new okhttp3.Response.Builder().request(r).protocol(okhttp3.Protocol.HTTP_1_1).code(500)
                            .message("refused").body(okhttp3.ResponseBody.create(null, "")).build();
                }
                return chain.proceed(r);
            }
        }).build());
        try {
            final LiveRecorderActivity recorder = record(SignUp.newUser(), false, "复课 " + System.nanoTime());
            final String roomNo = (String) field(recorder, "roomNo");
            running(new Callable<Boolean>() {
                public Boolean call() {
                    return parts.size() > 1;
                }
            }, 20000, "the refused part was not sent again");
            // 2000000000 ns is 2 s: the second try must come at least that long after the refused
            // one.
            assertTrue(parts.get(1) - parts.get(0) >= 2000_000_000L);
            recorder.findViewById(R.id.endOnlineDoneBtn).performClick();
            running(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    synchronized (Feeds.store()) {
                        // Status 2 in the store means the end notice got through on a later try.
                        return Feeds.feeds().room(roomNo).status == 2;
                    }
                }
            }, 20000, "the refused end was not sent again");
            assertTrue(ends.get(1) - ends.get(0) >= 2000_000_000L);
            Feeds.end(recorder);
        } finally {
            // Restores the client the upload used before, even when the test failed.
            client.set(null, given);
        }
    }

    /** The recorder's closing time: a time written with its unit is refused; minutes alone set it. */
    @Test
    public void closingTimeTakesTheTypedMinutes() throws Exception {
        SignUp user = SignUp.newUser();
        // Unlike record, this only opens the recorder and never starts a recording.
        Devices.recordingPhone();
        ShadowChoreographer.setPaused(true);
        user.index.findViewById(R.id.main_tab26).performClick(); // the 直播 tab (menu type 26)
        final LiveRecorderActivity recorder = AppRun.waitFor(LiveRecorderActivity.class, 3000);
        recorder.findViewById(R.id.tv_close_video).performClick();
        android.app.Dialog times = ShadowDialog.getLatestDialog();
        ((EditText) times.findViewById(R.id.edit_input_time)).setText("30分钟");
        times.findViewById(R.id.tv_sure).performClick();
        // A time written with its unit is refused, so the dialog stays open.
        assertTrue(times.isShowing());
        ((EditText) times.findViewById(R.id.edit_input_time)).setText("30");
        times.findViewById(R.id.tv_sure).performClick();
        // Minutes alone are taken and shown on the button's label.
        assertEquals("在30分后关闭禅修", ((TextView) recorder.findViewById(R.id.tv_close_video)).getText().toString());
        recorder.finish();
        Feeds.end(recorder);
    }

    /**
     * Opens the recorder from the 直播 tab (offline: the other mode of its mode menu), records a
     * little over 2 s (the app asks before ending then) and ends the recording.
     */
    private static LiveRecorderActivity record(SignUp user, boolean offline, String title) throws Exception {
        // Uploads go to the endpoint that ossToServer sets in the shared system property.
        Feeds.ossToServer();
        Devices.recordingPhone();
        // the display's frames come only as the test lets time pass: the recorder's indicator
        // blinks without end, and frames that ran on their own would move the clock (and the
        // screen's polls) on with them
        ShadowChoreographer.setPaused(true);
        user.index.findViewById(R.id.main_tab26).performClick(); // the 直播 tab (menu type 26)
        final LiveRecorderActivity recorder = AppRun.waitFor(LiveRecorderActivity.class, 3000);
        // Done before anything is recorded, so the app's bind to its upload service gets this
        // service's binder.
        systemRunsUploadService();
        TextureView preview = (TextureView) recorder.findViewById(R.id.textureView);
        // Fires the surface-ready callback by hand with a 720×1280 surface, as a device would once
        // the view's texture exists.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        AppRun.pump(200);
        if (offline) {
            // The first click opens the mode menu and the second picks the other mode, which is
            // offline.
            recorder.findViewById(R.id.selectedModeTv).performClick();
            recorder.findViewById(R.id.unselectedModeTv).performClick();
        }
        ((EditText) recorder.findViewById(R.id.titleEdt)).setText(title);
        recorder.findViewById(R.id.startBtn).performClick();
        // Recording has started once the recorder holds both a room number and an open camera.
        running(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return field(recorder, "roomNo") != null && field(recorder, "camera") != null;
            }
        }, 5000, "the recording did not start");
        final Camera camera = (Camera) field(recorder, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The size of one YUV 4:2:0 preview frame, width × height × 3/2; a 640×480 preview gives
        // 460800 bytes.
        final byte[] frame = new byte[size.width * size.height * 3 / 2];
        running(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A fresh copy goes with each frame, so no two frames share one array.
                shadowOf(camera).invokePreviewCallback(frame.clone());
                // One frame per step until recordTime passes 2300, a little over 2 s, so ending
                // brings up the app's question.
                return (Integer) field(recorder, "recordTime") > 2300;
            }
        }, 15000, "the recording did not run");
        recorder.findViewById(R.id.closeIv).performClick();
        // The dialog's second button confirms ending the recording.
        Feeds.clickInDialog(1);
        return recorder;
    }

    /**
     * Walks up the parents until it reaches a ListView; the caller passes a view found inside one.
     */
    private static View parentList(View v) {
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Runs the app until the condition holds: each step one display frame (16 ms of the app's
     * clock: the layout pass the main thread's messages wait for) and 20 ms for the background
     * threads, so the screen's clock moves slower than the real one and its polls run seldom.
     */
    private static void running(Callable<Boolean> condition, long ms, String what) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what);
            }
            // One display frame of the app's clock, then 20 ms for background threads.
            AppRun.pass(16);
            AppRun.pump(20);
        }
    }

    /** What the system does for the app's bindService/startService of its upload service. */
    private static void systemRunsUploadService() {
        // Creates the service as the system would and registers its binder for this Intent, so the
        // app's bindService receives it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(intent));
    }

    private static Object field(LiveRecorderActivity recorder, String name) throws Exception {
        // getDeclaredField sees only fields declared on LiveRecorderActivity itself, private ones
        // included.
        Field f = LiveRecorderActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(recorder);
    }
}

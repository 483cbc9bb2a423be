package com.zenvolio.app3023.feed;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.video.live.LiveRecorderActivity;
import com.zenvolio.core.video.live.upload.UploadService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

public class LiveBroadcastTest extends AppTest {

    @After
    public void devicesOff() {
        Devices.reset();
    }

    @Test
    public void broadcastIsUploadedListedAndPlayedBack() throws Exception {
        Feeds.ossToServer();
        Devices.recordingPhone();
        SignUp user = SignUp.newUser();
        ViewGroup tabs = (ViewGroup) user.index.findViewById(R.id.rgTab);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        LiveRecorderActivity recorder = AppRun.waitFor(LiveRecorderActivity.class, 3000);
        systemRunsUploadService();
        TextureView preview = (TextureView) recorder.findViewById(R.id.textureView);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        AppRun.pump(500);
        System.out.println(AppRun.dump(recorder.getWindow().getDecorView()));
        String title = "晚课 " + System.nanoTime();
        ((EditText) recorder.findViewById(R.id.titleEdt)).setText(title);
        recorder.findViewById(R.id.startBtn).performClick();
        Camera camera = camera(recorder);
        Camera.Size size = camera.getParameters().getPreviewSize();
        System.out.println("preview " + size.width + "x" + size.height);
        long end = System.currentTimeMillis() + 8000;
        int n = 0;
        while (System.currentTimeMillis() < end) {
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) (n++ * 3));
            System.out.println("FRAME " + n + " " + System.currentTimeMillis());
            shadowOf(camera).invokePreviewCallback(frame);
            AppRun.pump(50);
        }
        System.out.println(AppRun.dump(recorder.getWindow().getDecorView()));
        recorder.findViewById(R.id.closeIv).performClick();
        Feeds.clickInDialog(1);
        AppRun.pump(5000);
        System.out.println(AppRun.dump(recorder.getWindow().getDecorView()));
        synchronized (Feeds.store()) {
            for (com.zenvolio.stub.server.store.FeedStore.Room r : Feeds.feeds().rooms) {
                System.out.println("ROOM " + r.roomNo + " " + r.title + " " + r.status + " " + r.cover + " " + r.segments.size());
            }
        }
    }

    /** What the system does for the app's bindService/startService of its upload service. */
    private static void systemRunsUploadService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
        UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(intent));
    }

    private static Camera camera(LiveRecorderActivity recorder) throws Exception {
        Field f = LiveRecorderActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(recorder);
    }
}

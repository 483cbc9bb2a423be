package com.zenvolio.app3023.server;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.start.ImageFlashActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The splash's release check and guide, and the settings' release check. */
public class StartRoutesTest extends AppTest {

    @Test
    public void secondStartChecksReleaseAndGuideThenOpensHome() throws Exception {
        AppRun.signInAsGuest();
        AppRun.dropSessionCache(); // a new process of the app, the guest's session stored
        ImageFlashActivity splash = Robolectric.buildActivity(ImageFlashActivity.class).setup().get();
        AppRun.waitFor(IndexActivity.class, 15000);
        // the published release is the installed one: no update dialog; no guide published
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(splash.findViewById(R.id.imageView).hasOnClickListeners());
    }

    @Test
    public void settingsReleaseCheckSaysLatest() throws Exception {
        SettingActivity settings = SignUp.settings(AppRun.index());
        AppRun.pump(1000);
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.new_version_tv).getVisibility());
        settings.findViewById(R.id.check_new_tv).performClick();
        AppRun.until("the release check's toast", 10000, () -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前版本为最新版本", ShadowToast.getTextOfLatestToast());
    }
}

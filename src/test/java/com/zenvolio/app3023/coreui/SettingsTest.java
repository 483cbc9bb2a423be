/*
 * Drives the settings screen the way a user reaches it, through the fourth tab and the header
 * icon, and checks three of its actions in order on the same screen. First, the version check
 * reports that there is no newer release. Second, the feedback screen refuses an empty text and
 * sends a typed one, which is then looked up in the stub server's store. Third, signing out
 * through the confirm dialog clears the access token and finishes settings.
 */
package com.zenvolio.app3023.coreui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.setting.SettingActivity;
import com.zenvolio.core.activity.setting.SuggestSubmitActivity;
import com.zenvolio.stub.server.StubServer;
import com.zenvolio.stub.server.store.CoreUiStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 我的 → 设置: check for a new version (none), send feedback, sign out. */
public class SettingsTest extends AppTest {

    @Test
    public void versionCheckFeedbackAndSignOut() throws Exception {
        IndexActivity index = AppRun.index();
        ShopRun.tap(((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(3));   // 我的
        ShopRun.tap(index.findViewById(R.id.rightIcon));
        SettingActivity settings = AppRun.waitFor(SettingActivity.class, 5000);
        // Gives the settings screen time to fetch its version data before the check is tapped;
        // tapping earlier could check against nothing.
        ShopRun.pump(1000);   // ver.json
        ShopRun.tap(settings.findViewById(R.id.check_new_tv));
        ShopRun.waitToast("当前版本为最新版本");   // the release the server publishes is this one
        // The new-version marker stays hidden because the server's release is not newer than the
        // app.
        assertEquals(View.GONE, settings.findViewById(R.id.new_version_tv).getVisibility());

        ShopRun.tap(settings.findViewById(R.id.feedback));
        SuggestSubmitActivity feedback = AppRun.waitFor(SuggestSubmitActivity.class, 5000);
        ShopRun.tap(feedback.findViewById(R.id.rightTextView));
        ShopRun.waitToast("请输入您的意见");
        // The nanoTime suffix makes the text unique, so feedback left in the store by earlier runs
        // cannot satisfy the lookup below.
        String words = "希望增加夜间模式" + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.feedbackEdt)).setText(words);
        ShopRun.tap(feedback.findViewById(R.id.rightTextView));
        ShopRun.waitToast("感谢您的宝贵意见");
        assertTrue(feedback.isFinishing());
        // Feedback counts only if one stored entry has both this run's text and the current user's
        // id.
        boolean held = false;
        for (CoreUiStore.Feedback f : CoreUiStore.of(server().store()).feedback()) {
            held |= f.content.equals(words) && f.uid == AppApplication.getUserId();
        }
        assertTrue(held);

        ShopRun.tap(settings.findViewById(R.id.exit));
        // The exit tap opens a confirm dialog, so the sign-out only happens once its button with
        // that text is tapped.
        ShopRun.tap(ShopRun.textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出"));
        assertNull(AppApplication.getAccessToken());
        assertTrue(settings.isFinishing());
    }

    /**
     * Reads the private static field AppRun.server by reflection, which is why get takes null;
     * renaming that field makes getDeclaredField throw NoSuchFieldException.
     */
    private static StubServer server() throws Exception {
        Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return (StubServer) f.get(null);
    }
}

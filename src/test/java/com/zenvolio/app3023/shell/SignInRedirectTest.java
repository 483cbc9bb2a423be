/*
 * Tests two paths that end on LoginActivity. One is signing out from settings, reached from the 我的
 * tab. The other is a guest opening the mall tab under 发现. Each test waits for the login screen
 * and checks the from extra it was started with. It also checks the sign-in state that is left
 * afterwards.
 */
package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.text.TextUtils;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.setting.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** AppApplication.initContext(context, showGuide): the way back to the sign-in screen. */
public class SignInRedirectTest extends AppTest {

    @Test
    public void logoutFromSettingsOpensLogin() throws Exception {
        IndexActivity index = AppRun.index();
        Ui.click(index.findViewById(R.id.rgTab), "我的");
        AppRun.pump(300);
        // On the 我的 tab the top-right icon opens the settings screen.
        index.findViewById(R.id.rightIcon).performClick();
        SettingActivity settings = AppRun.waitFor(SettingActivity.class, 3000);
        settings.findViewById(R.id.exit).performClick();
        // The sign-out asks for confirmation in a dialog; 退出 confirms it.
        Ui.click(Ui.dialog(), "退出");
        LoginActivity login = AppRun.waitFor(LoginActivity.class, 3000);
        assertEquals(4, login.getIntent().getIntExtra("from", 0));
        // The access token is cleared and settings is finishing, so the sign-out dropped the
        // session and closed the screen behind it.
        assertTrue(TextUtils.isEmpty(AppApplication.getAccessToken()));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void guestOpeningTheMallIsSentToLogin() throws Exception {
        // the discover tab's mall page asks a member: PendingStore.restartApp sends the guest on
        IndexActivity index = AppRun.index();
        Ui.click(index.findViewById(R.id.rgTab), "发现");
        AppRun.pump(500);
        Ui.click(index.findViewById(R.id.tabs), "商城");
        LoginActivity login = AppRun.waitFor(LoginActivity.class, 3000);
        // This path starts the login screen with from set to 2, where the sign-out above uses 4.
        assertEquals(2, login.getIntent().getIntExtra("from", 0));
        // Only the login screen opened; the user id is still 1, the value the guest has.
        assertEquals(1L, (long) AppApplication.getUserId());
    }
}

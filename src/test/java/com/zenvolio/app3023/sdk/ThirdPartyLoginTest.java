package com.zenvolio.app3023.sdk;

import android.view.View;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.app3023.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's QQ, Weibo and WeChat buttons, up to the app's handling of the SDK's answer. */
public class ThirdPartyLoginTest extends SdkRun {


    @Test
    public void qqAndWeiboAnswerCancelledAndNobodySignsIn() throws Exception {
        LoginActivity login = SignUp.loginFromGuest();
        String guestToken = AppApplication.getAccessToken();
        View progress = login.findViewById(R.id.progressContainer);
        ShadowToast.reset();

        // QQ: the sign-in is cancelled; the app hides its progress and says the login failed
        login.findViewById(R.id.qqLogin).performClick();
        AppRun.until("the failed sign-in's toast", 10000, () -> ShadowToast.showedToast("登录失败"));
        assertTrue(ShadowToast.showedToast("登录失败"));
        assertTrue(progress.getVisibility() != View.VISIBLE);

        // Weibo: the authorization is cancelled; the app stays on the login screen, silent
        ShadowToast.reset();
        login.findViewById(R.id.weibo_btn).performClick();
        AppRun.pump(300);
        assertFalse(ShadowToast.showedToast("登录失败"));
        assertTrue(progress.getVisibility() != View.VISIBLE);

        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(guestToken, AppApplication.getAccessToken());
    }

    @Test
    public void weChatCancelReachesWeChatLoginThroughTheEntryScreen() throws Exception {
        LoginActivity login = SignUp.loginFromGuest();
        String guestToken = AppApplication.getAccessToken();
        // the test's own answer: WeChat is there and the user cancels the authorization
        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        ShadowToast.reset();

        login.findViewById(R.id.wxLogin).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.progressContainer).getVisibility());
        WXEntryActivity entry = AppRun.waitFor(WXEntryActivity.class, 5000);
        AppRun.pump(300);

        // WeChatLogin (the login screen's) got no code: progress hidden, login failed; the entry
        // screen tells the cancel and closes
        assertTrue(login.findViewById(R.id.progressContainer).getVisibility() != View.VISIBLE);
        assertTrue(ShadowToast.showedToast("登录失败"));
        assertTrue(ShadowToast.showedToast("已取消"));
        assertTrue(entry.isFinishing());
        assertEquals(guestToken, AppApplication.getAccessToken());
    }
}

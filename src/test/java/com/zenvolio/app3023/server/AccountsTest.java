/*
 * Runs registration, sign-in and role reading through the app's account screens against the test
 * server. SignUp.newUser registers a fresh user and returns at its home screen. signOut walks from
 * that home screen to LoginActivity, and type fills the login form used by the register link and
 * by sign-in. The first test checks that a taken name and a wrong password are refused, then that
 * the right password restores the same user id and role. The second test registers from the login
 * screen with an unknown name.
 */
package com.zenvolio.app3023.server;

import android.widget.EditText;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app.module.base.account.activity.NoVerifyCodeRegisterActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.setting.SettingActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, sign-in and the role list, through the app's own account screens. */
public class AccountsTest extends AppTest {

    @Test
    public void signUpThenSignOutAndInAgainReadsTheSameRole() throws Exception {
        SignUp user = SignUp.newUser();
        long uid = AppApplication.getUserId();
        UserRole made = AppApplication.getCurrentUserRole(3023L);
        // The new user's id must be above 1.
        assertTrue(uid > 1);
        assertEquals(user.nickname, made.getNickname());
        assertEquals(3023L, made.getInterestId());

        // Signing out leaves the app on LoginActivity, which the rest of the test reuses.
        LoginActivity login = signOut(user.index);
        // the register link with the name just taken: the server refuses, the screen stays
        type(login, user.name, user.password);
        login.findViewById(R.id.registerTv).performClick();
        NoVerifyCodeRegisterActivity register = AppRun.waitFor(NoVerifyCodeRegisterActivity.class, 5000);
        register.findViewById(R.id.registerBtn).performClick();
        AppRun.until("the toast refusing the taken name", 10000, () -> "帐号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("帐号已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // Nothing was started, so the refusal opened no role screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a wrong password: refused, no session, still on the sign-in screen
        type(login, user.name, user.password + "0");
        login.findViewById(R.id.loginBtn).performClick();
        AppRun.pump(1500);
        // A null or empty token both count as no session.
        assertTrue(AppApplication.getAccessToken() == null || AppApplication.getAccessToken().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // the right one: the home screen with the role the sign-up made, read back from the server
        type(login, user.name, user.password);
        login.findViewById(R.id.loginBtn).performClick();
        AppRun.waitFor(IndexActivity.class, 10000);
        assertEquals(uid, (long) AppApplication.getUserId());
        // Exactly one role, the one made at sign-up, not a second copy.
        assertEquals(1, AppApplication.getUserRoles().size());
        UserRole read = AppApplication.getCurrentUserRole(3023L);
        assertEquals(made.getId(), read.getId());
        assertEquals(user.nickname, read.getNickname());
    }

    @Test
    public void unknownNameOnSignInOffersRegistration() throws Exception {
        LoginActivity login = SignUp.loginFromGuest();
        // An 11-digit name such as "15789012345" from nanoTime mod 10^9 = 789012345; the "15"
        // prefix keeps it apart from newUser's "13" names.
        String name = "15" + String.format("%09d", System.nanoTime() % 1000000000L);
        type(login, name, "secret77");
        login.findViewById(R.id.loginBtn).performClick();
        AppRun.pump(1500);
        // Confirms the dialog the app shows for an unknown name, which leads to
        // CreateRoleActivity.
        SignUp.tapDialog("确定");
        CreateRoleActivity create = AppRun.waitFor(CreateRoleActivity.class, 10000);
        ((EditText) create.findViewById(R.id.nicknameEdt)).setText("n" + name.substring(6));
        SignUp.pickAvatar(create);
        create.findViewById(R.id.okBtn).performClick();
        // home also passes the tag screen if the app opens it before IndexActivity.
        SignUp.home(20000);
        assertTrue(AppApplication.getUserId() > 1);
        assertEquals("n" + name.substring(6), AppApplication.getCurrentUserRole(3023L).getNickname());
    }

    /** 我的 tab, its settings icon, 退出登录 and its confirmation: the app opens LoginActivity. */
    static LoginActivity signOut(IndexActivity index) throws Exception {
        SettingActivity settings = SignUp.settings(index);
        settings.findViewById(R.id.exit).performClick();
        // Confirms the sign-out dialog.
        SignUp.tapDialog("退出");
        return AppRun.waitFor(LoginActivity.class, 5000);
    }

    static void type(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(name);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(password);
    }
}

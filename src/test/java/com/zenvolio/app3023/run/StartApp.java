package com.zenvolio.app3023.run;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.start.ImageFlashActivity;
import com.zenvolio.app.activity.start.IntroductionActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app.module.base.account.activity.NoVerifyCodeRegisterActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.setting.SettingActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): starts the server stand-in, then the
 * app from its launcher under Robolectric with the real AppApplication and manifest, and walks
 * the start path as a user would (splash, guide pages with guest sign-in, home screen, drawer),
 * then signs a new user up through the app's screens (the discover tab sends a guest to the
 * sign-in screen, its register link, role creation), signs out and in again, printing each
 * screen's views and saving each as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        IndexActivity index = guestHome();
        ((DrawerLayout) index.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppRun.pump(1000);
        show("4-index-drawer", index);
        ((DrawerLayout) index.findViewById(R.id.drawer_layout)).closeDrawers();
        AppRun.pump(500);

        // a new user: the guest's discover tab, last page, opens the sign-in screen
        LoginActivity login = SignUp.loginFrom(index);
        show("5-login", login);
        login.findViewById(R.id.registerTv).performClick();
        NoVerifyCodeRegisterActivity register = AppRun.waitFor(NoVerifyCodeRegisterActivity.class, 5000);
        long n = System.nanoTime();
        String name = "13" + String.format("%09d", n % 1000000000L);
        String password = "pw" + (n % 1000000L);
        ((EditText) register.findViewById(R.id.usernameEdt)).setText(name);
        ((EditText) register.findViewById(R.id.passwordEdt)).setText(password);
        show("6-register", register);
        register.findViewById(R.id.registerBtn).performClick();

        CreateRoleActivity create = AppRun.waitFor(CreateRoleActivity.class, 10000);
        ((EditText) create.findViewById(R.id.nicknameEdt)).setText("u" + (n % 100000L));
        SignUp.pickAvatar(create);
        show("7-create-role", create);
        create.findViewById(R.id.okBtn).performClick();
        index = SignUp.home(20000);
        AppRun.pump(2000);
        UserRole made = AppApplication.getCurrentUserRole(3023L);
        System.out.println("==== signed up: " + name + " uid " + AppApplication.getUserId() + ", role "
                + made.getId() + " \"" + made.getNickname() + "\" in interest " + made.getInterestId());
        show("8-index-new-user", index);

        // sign out (我的, settings, 退出登录) and in again: the server's reply names the same user and role
        SettingActivity settings = SignUp.settings(index);
        show("9-settings", settings);
        settings.findViewById(R.id.exit).performClick();
        SignUp.tapDialog("退出");
        login = AppRun.waitFor(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(name);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(password);
        show("10-login", login);
        login.findViewById(R.id.loginBtn).performClick();
        index = AppRun.waitFor(IndexActivity.class, 10000);
        AppRun.pump(2000);
        UserRole read = AppApplication.getCurrentUserRole(3023L);
        System.out.println("==== signed in: uid " + AppApplication.getUserId() + ", roles "
                + AppApplication.getUserRoles().size() + ", current role " + read.getId() + " \""
                + read.getNickname() + "\"" + (read.getId() == made.getId() ? " (the one made)" : " (NOT the one made)"));
        show("11-index-signed-in", index);
        if (read.getId() != made.getId()) {
            throw new AssertionError("sign-in returned another role");
        }
    }

    /** The server, then the launcher, the splash and the guide pages (the guest signs in): the guest's home screen. */
    static IndexActivity guestHome() throws Exception {
        System.out.println("==== edition (company_type): " + RuntimeEnvironment.getApplication().getString(R.string.company_type));
        AppRun.server();
        ImageFlashActivity splash = Robolectric.buildActivity(ImageFlashActivity.class).setup().get();
        show("1-launcher", splash);

        IntroductionActivity intro = AppRun.waitFor(IntroductionActivity.class, 15000);
        AppRun.pump(3000);
        show("2-introduction", intro);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.guide_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppRun.pump(200);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }

        IndexActivity index = AppRun.waitFor(IndexActivity.class, 5000);
        AppRun.pump(2000);
        show("3-index", index);
        return index;
    }

    static void show(String name, Activity activity) throws Exception {
        System.out.println("==== " + name + ": " + activity.getClass().getName());
        System.out.print(AppRun.dump(activity.getWindow().getDecorView()));
        File png = new File("target/screens/" + name + ".png");
        AppRun.savePng(activity, png);
        System.out.println("(saved " + png.getPath() + ")");
    }
}

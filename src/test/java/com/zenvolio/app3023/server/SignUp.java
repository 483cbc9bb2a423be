package com.zenvolio.app3023.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app.module.base.account.activity.NoVerifyCodeRegisterActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TagsChooseActivity;
import com.zenvolio.core.activity.setting.SettingActivity;
import com.zenvolio.core.image.imagepicker.ImagePickerActivity;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a new user up and in through the app's own screens, as a new user does: the first start
 * (guest), the discover tab's last page (a guest is sent to LoginActivity), its register link
 * (NoVerifyCodeRegisterActivity), then CreateRoleActivity (an avatar picked, a nickname), then
 * the interest tags (one picked) until the app opens IndexActivity with the new user's role current.
 */
public final class SignUp {

    public final IndexActivity index;
    /** The login name typed (an 11-digit phone number) and the password typed. */
    public final String name;
    public final String password;
    public final String nickname;

    private SignUp(IndexActivity index, String name, String password, String nickname) {
        this.index = index;
        this.name = name;
        this.password = password;
        this.nickname = nickname;
    }

    /** A new user, signed up and in; the returned IndexActivity is the new user's home screen. */
    public static SignUp newUser() throws Exception {
        long n = System.nanoTime();
        String name = "13" + String.format("%09d", n % 1000000000L);
        String password = "pw" + Long.toString(n % 1000000L, 36) + "x9";
        String nickname = "u" + Long.toString(n % 100000000L, 36);

        LoginActivity login = loginFromGuest();
        login.findViewById(R.id.registerTv).performClick();
        NoVerifyCodeRegisterActivity register = AppRun.waitFor(NoVerifyCodeRegisterActivity.class, 5000);
        ((EditText) register.findViewById(R.id.usernameEdt)).setText(name);
        ((EditText) register.findViewById(R.id.passwordEdt)).setText(password);
        register.findViewById(R.id.registerBtn).performClick();

        CreateRoleActivity create = AppRun.waitFor(CreateRoleActivity.class, 10000);
        ((EditText) create.findViewById(R.id.nicknameEdt)).setText(nickname);
        pickAvatar(create);
        create.findViewById(R.id.okBtn).performClick();
        IndexActivity index = home(20000);
        AppRun.pump(500);
        return new SignUp(index, name, password, nickname);
    }

    /**
     * The home screen the app opens after a role is made (or a member whose role has no interest
     * tags signs in): where the world offers tags the app first opens TagsChooseActivity, and
     * chooseTag passes it as a user does.
     */
    public static IndexActivity home(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            AppRun.pump(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String cls = next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
            if (TagsChooseActivity.class.getName().equals(cls)) {
                chooseTag(Robolectric.buildActivity(TagsChooseActivity.class, next).setup().get());
            } else if (IndexActivity.class.getName().equals(cls)) {
                return Robolectric.buildActivity(IndexActivity.class, next).setup().get();
            } else if (next != null) {
                System.out.println("[app] started, not followed: " + next);
            }
        }
        throw new AssertionError("IndexActivity was not started within " + timeoutMs + " ms");
    }

    /** Once the tag groups are shown: the first tag picked, then 开启. */
    public static void chooseTag(TagsChooseActivity tags) throws Exception {
        ViewGroup panel = (ViewGroup) tags.findViewById(R.id.interestPanel);
        long end = System.currentTimeMillis() + 5000;
        while (panel.getChildCount() < 2 && !tags.isFinishing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no tags shown");
            }
            AppRun.pump(50);
        }
        if (!tags.isFinishing()) {
            panel.getChildAt(1).findViewById(R.id.tvTagName).performClick();
            tags.findViewById(R.id.tvOpen).performClick();
        }
    }

    /**
     * First start as the guest, then the discover tab's last page: the app opens LoginActivity
     * for a guest there.
     */
    public static LoginActivity loginFromGuest() throws Exception {
        return loginFrom(AppRun.index());
    }

    /** From the guest's home screen: the discover tab's last page opens LoginActivity. */
    public static LoginActivity loginFrom(IndexActivity guest) throws Exception {
        AppRun.settle(5000);
        ViewGroup tabs = (ViewGroup) guest.findViewById(R.id.rgTab);
        tabs.getChildAt(1).performClick(); // menu type 3: FeedTabFragment
        AppRun.pump(500);
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) guest.findViewById(R.id.tabs);
        ViewGroup titles = (ViewGroup) strip.getChildAt(0);
        titles.getChildAt(titles.getChildCount() - 1).performClick();
        return AppRun.waitFor(LoginActivity.class, 5000);
    }

    /** Taps the avatar and answers the picker the way ImagePickerActivity does: one image file. */
    public static void pickAvatar(Activity create) throws Exception {
        create.findViewById(R.id.avatarImg).performClick();
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        if (!ImagePickerActivity.class.getName().equals(picker.getComponent().getClassName())) {
            throw new AssertionError("avatar tap opened " + picker);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366aa);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_single_image_path", file.getPath()));
    }

    /** The 我的 tab of the home screen, then its settings icon: SettingActivity. */
    public static SettingActivity settings(IndexActivity index) throws Exception {
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(3).performClick(); // menu type 5
        AppRun.pump(500);
        index.findViewById(R.id.rightIcon).performClick();
        return AppRun.waitFor(SettingActivity.class, 5000);
    }

    /** Taps the button of the shown dialog (the app's TextDialog) whose text is label. */
    public static void tapDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || !tap(dialog.getWindow().getDecorView(), label)) {
            throw new AssertionError("no dialog button " + label);
        }
    }

    private static boolean tap(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Drives the login screen along two paths, each starting from the guest session that
 * SignUp.loginFromGuest reaches. In the first, an unknown phone-like name registers and must then
 * create a first role. In the second, an existing member's wrong password is refused, and the
 * right password then restores the same user and role. Fields are filled by id and buttons
 * clicked, and the app is then run with AppRun.pump or waitFor before the screens, toasts or store
 * records are checked.
 */
package com.zenvolio.app3023.base;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.User;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BaseCase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void unknownNameRegistersThenCreatesFirstRole() throws Exception {
        // Builds an 11-character name that starts with 139. For a non-negative nanoTime the
        // remainder plus 100000000 has nine digits: 12345678 gives 112345678, then "139112345678",
        // cut to "13911234567".
        String name = "139" + (System.nanoTime() % 100000000L + 100000000L);
        name = name.substring(0, 11);
        LoginActivity login = SignUp.loginFromGuest();
        type(login, R.id.usernameEdt, name);
        type(login, R.id.passwordEdt, "secret12");
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        login.findViewById(R.id.loginBtn).performClick();
        AppRun.pump(1500);
        // For an unknown name a dialog comes up, and its 确定 leads on to the role screen; only
        // after that is the user checked in the store.
        Ui.clickInDialog("确定");
        CreateRoleActivity create = AppRun.waitFor(CreateRoleActivity.class, 5000);
        User user = Ui.store().userByLoginName(name);
        assertNotNull(user);

        // The nickname takes the name's last four characters, so "13911234567" gives 莲友4567, which
        // the stored role is compared with below.
        type(create, R.id.nicknameEdt, "莲友" + name.substring(7));
        // without an avatar the role is refused
        create.findViewById(R.id.okBtn).performClick();
        assertEquals("请设置头像后，再进行下一步", Ui.toast());
        // the avatar: the picker hands back a local image
        create.findViewById(R.id.avatarImg).performClick();
        // The picker request is taken off the started-for-result queue so that receiveResult can
        // answer that same request with the image path.
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        File img = new File(System.getProperty("java.io.tmpdir"), "avatar" + System.nanoTime() + ".png");
        new FileOutputStream(img).close();
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_single_image_path", img.getPath()));
        create.findViewById(R.id.okBtn).performClick();
        SignUp.home(15000);

        List<Role> roles = Ui.store().rolesOf(user.id);
        assertEquals(1, roles.size());
        assertEquals("莲友" + name.substring(7), roles.get(0).nickname);
        assertEquals(roles.get(0).id, AppApplication.getCurrentRole(3023).getId());
    }

    @Test
    public void memberLogsInAndWrongPasswordIsRefused() throws Exception {
        SignUp member = SignUp.newUser();
        // The member's user and role ids are read while still signed in, so they can be compared
        // after logging back in.
        long uid = AppApplication.getUserId();
        long rid = AppApplication.getCurrentRole(3023).getId();
        AppRun.dropSessionCache(); // a new install: the guest again
        LoginActivity login = SignUp.loginFromGuest();
        type(login, R.id.usernameEdt, member.name);
        type(login, R.id.passwordEdt, "wrongpwd");
        login.findViewById(R.id.loginBtn).performClick();
        AppRun.pump(1500);
        // refused: the screen stays, the session holds no token
        assertFalse(login.isFinishing());
        assertTrue(android.text.TextUtils.isEmpty(AppApplication.getAccessToken()));

        type(login, R.id.passwordEdt, member.password);
        login.findViewById(R.id.loginBtn).performClick();
        AppRun.waitFor(IndexActivity.class, 10000);
        assertEquals(uid, (long) AppApplication.getUserId());
        assertEquals(rid, AppApplication.getCurrentRole(3023).getId());
    }
}

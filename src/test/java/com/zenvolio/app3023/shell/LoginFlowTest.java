package com.zenvolio.app3023.shell;

import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.role.RoleIntentFactory;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * LoginFlow after a sign-in by name and password: token, roles, the current role, then the
 * role's friends copied into the local contacts. Two members become friends by following each
 * other (the profile page's follow button).
 */
public class LoginFlowTest extends AppTest {

    /** A new install signing the member in on the login screen; the home screen. */
    private static IndexActivity login(SignUp member) throws Exception {
        AppRun.dropSessionCache();
        LoginActivity login = SignUp.loginFromGuest();
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(member.name);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText(member.password);
        login.findViewById(R.id.loginBtn).performClick();
        return AppRun.waitFor(IndexActivity.class, 15000);
    }

    /** Opens the role's page from home and taps follow; the page. */
    private static PersonalProfileActivity follow(IndexActivity home, long rid) throws Exception {
        home.startActivity(RoleIntentFactory.createRoleIntent(home, rid));
        PersonalProfileActivity page = AppRun.waitFor(PersonalProfileActivity.class, 3000);
        AppRun.pump(1000);
        page.findViewById(R.id.llFollowOrCancelFollow).performClick();
        AppRun.pump(1000);
        return page;
    }

    private static Contact contact(long myRid, long rid) {
        for (Contact c : ContactHandler.getInstance().getContacts(myRid)) {
            if (c.getId() == rid) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void friendsMadeByFollowingBackArriveInContactsAtSignIn() throws Exception {
        SignUp a = SignUp.newUser();
        long aRid = AppApplication.getCurrentRole(3023).getId();
        SignUp b = SignUp.newUser();
        long bRid = AppApplication.getCurrentRole(3023).getId();
        follow(b.index, aRid);

        // a signs in and follows back: the two are friends, the page offers a chat
        IndexActivity home = login(a);
        assertEquals(aRid, AppApplication.getCurrentRole(3023).getId());
        PersonalProfileActivity page = follow(home, bRid);
        assertEquals("发消息", ((TextView) page.findViewById(R.id.beFriendOrChat)).getText().toString());
        assertTrue(Ui.store().areFriends(aRid, bRid));
        assertEquals(null, contact(aRid, bRid));

        // a's next sign-in copies the friends into the local contacts of a's role
        login(a);
        Contact friend = contact(aRid, bRid);
        assertEquals(b.nickname, friend.getNickename());
        assertEquals(aRid, friend.getMyRoleId());
        assertEquals(b.nickname.substring(0, 1).toUpperCase(), friend.getTitle());
        List<Contact> all = ContactHandler.getInstance().getContacts(aRid);
        assertEquals(1, all.size());
    }
}

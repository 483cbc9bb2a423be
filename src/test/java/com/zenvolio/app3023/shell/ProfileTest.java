/*
 * Tests the own profile tab and another role's profile page. The first test opens the 我的 tab as
 * the guest and checks its name, its edit-signature row and its fan count. The second test signs
 * up two users and opens the first user's page as the second. It toggles follow twice, checking
 * the button's text and the server store's follow records each time. Finally it checks that the
 * friend button starts the friend-request screen for that role.
 */
package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProfileFragment + ProfileAdapter: the own profile tab and another role's page. */
public class ProfileTest extends AppTest {

    @Test
    public void ownProfileTabShowsTheRole() throws Exception {
        IndexActivity index = AppRun.index();
        Ui.click(index.findViewById(R.id.rgTab), "我的");
        // The name view may not exist until the tab's content is inflated, so the wait checks for
        // null before reading its text.
        AppRun.until("the guest's name on the profile tab", 10000, () -> index.findViewById(R.id.nameTv) != null
                && "游客".equals(((TextView) index.findViewById(R.id.nameTv)).getText().toString()));
        assertEquals("游客", ((TextView) index.findViewById(R.id.nameTv)).getText().toString());
        // own page: the signature row invites to edit, no follow/friend bar
        assertEquals("编辑签名", ((TextView) index.findViewById(R.id.signature)).getText().toString());
        // A new guest has no fans, so the count reads 0.
        assertEquals("0", ((TextView) index.findViewById(R.id.fans)).getText().toString());
    }

    @Test
    public void otherRoleFollowUnfollowAndApply() throws Exception {
        SignUp other = SignUp.newUser();
        // Read before the second sign-up, which makes the second user current; myRid below is read
        // the same way.
        long otherRid = AppApplication.getCurrentRole(3023).getId();
        SignUp me = SignUp.newUser();
        long myRid = AppApplication.getCurrentRole(3023).getId();
        Store server = Ui.store();

        me.index.startActivity(RoleIntentFactory.createRoleIntent(me.index, otherRid));
        PersonalProfileActivity page = AppRun.waitFor(PersonalProfileActivity.class, 3000);
        // The page loads the role from the server, so the test waits for the nickname to replace
        // whatever the view shows first.
        AppRun.until("the other role's name on its page", 10000, () -> other.nickname.equals(((TextView) page.findViewById(R.id.nameTv)).getText().toString()));
        assertEquals(other.nickname, ((TextView) page.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("暂无签名", ((TextView) page.findViewById(R.id.signature)).getText().toString());
        TextView follow = (TextView) page.findViewById(R.id.followOrCancelFollow);
        TextView friend = (TextView) page.findViewById(R.id.beFriendOrChat);
        assertEquals("添加关注", follow.getText().toString());
        assertEquals("加好友", friend.getText().toString());

        page.findViewById(R.id.llFollowOrCancelFollow).performClick();
        AppRun.until("the follow button turned to 取消关注", 10000, () -> "取消关注".equals(follow.getText().toString()));
        assertEquals("取消关注", follow.getText().toString());
        // The store must hold the follow from myRid to otherRid, and otherRid must have exactly
        // one follower.
        assertTrue(server.shell.follows(myRid, otherRid));
        assertEquals(1, server.shell.followersOf(otherRid).size());

        // A second click on the same control undoes the follow, both on the button and in the
        // store.
        page.findViewById(R.id.llFollowOrCancelFollow).performClick();
        AppRun.until("the follow button back to 添加关注", 10000, () -> "添加关注".equals(follow.getText().toString()));
        assertEquals("添加关注", follow.getText().toString());
        assertFalse(server.shell.follows(myRid, otherRid));

        // not friends: the friend button asks for a friend request
        page.findViewById(R.id.llBeFriendOrChat).performClick();
        // The request screen is started for a result, so it is read from the page's next
        // started-for-result intent and not from a plain start.
        Intent apply = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FriendApplyVerifyActivity.class.getName(), apply.getComponent().getClassName());
        // The target role goes in the role_id extra; the default of 0 makes a missing extra fail
        // the comparison.
        assertEquals(otherRid, apply.getLongExtra("role_id", 0));
        assertNotNull(page);
    }
}

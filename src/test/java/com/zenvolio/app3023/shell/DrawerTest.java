package com.zenvolio.app3023.shell;

import android.view.View;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.database.handler.UserRoleDbHelper;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * LeftMenuFragment + RoleMenuView: the drawer lists the user's roles in the other worlds; a tap
 * makes that role current and opens its home. The guest account has a role in each world.
 */
public class DrawerTest extends AppTest {

    /** The guest's role of the app's own world, which it signs in to. */
    private static long homeRoleId;

    /** First start as the guest, then the drawer's "户外" row: the home screen of that world. */
    static IndexActivity otherWorld() throws Exception {
        return otherWorld("户外");
    }

    /** First start as the guest, then the drawer's row of the world named name: its home screen. */
    static IndexActivity otherWorld(String name) throws Exception {
        IndexActivity index = AppRun.index();
        homeRoleId = AppApplication.getCurrentUser().getId();
        index.findViewById(R.id.leftIcon).performClick();
        Ui.frames(index, 1000);
        AppRun.pump(300);
        Ui.frames(index, 2500);
        Ui.click(index.findViewById(R.id.drawer_id), name);
        Ui.frames(index, 1500);
        return AppRun.waitFor(IndexActivity.class, 5000);
    }

    /** The guest account is shared by every install: it signs in to its home world again. */
    static void restoreGuest() throws Exception {
        Role home = Ui.store().role(homeRoleId);
        if (home != null) {
            Ui.store().guest().lastUsedRoleId = home.id;
        }
    }

    @After
    public void guestHome() throws Exception {
        restoreGuest();
    }

    @Test
    public void drawerSwitchesToTheOtherWorld() throws Exception {
        IndexActivity other = otherWorld();
        Store server = Ui.store();
        assertEquals(3100L, AppApplication.getCurrentInterestId());
        assertEquals(3100L, other.getInterestId2());
        Role current = server.role(AppApplication.getCurrentRole(3100).getId());
        assertEquals(1L, current.uid);
        // the switch cleared the new role's unread counters and shows that world's menu
        assertEquals(0, UserRoleDbHelper.getRoleNewsCount(current.id).getCount());
        View tabs = other.findViewById(R.id.rgTab);
        assertNotNull(Ui.text(tabs, "频道"));
        assertNotNull(Ui.text(tabs, "我的"));
    }
}

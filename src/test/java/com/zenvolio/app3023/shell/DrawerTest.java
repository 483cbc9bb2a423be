package com.zenvolio.app3023.shell;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** LeftMenuFragment + RoleMenuView: the drawer lists the user's roles in other worlds; a tap switches. */
public class DrawerTest extends AppTest {

    @Test
    public void drawerSwitchesToTheOtherWorld() throws Exception {
        Store server = Ui.store();
        IndexActivity index = AppRun.index();
        Role home = server.role(AppApplication.getCurrentUser().getId());
        try {
            index.findViewById(R.id.leftIcon).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            AppRun.pump(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            View menu = index.findViewById(R.id.drawer_id);
            System.out.println("roles " + AppApplication.getUserRoles().size() + " children " + ((ViewGroup) menu).getChildCount()
                    + " overlay " + index.findViewById(R.id.content_overlay).getVisibility() + " frame " + index.findViewById(R.id.content_frame).getWidth()
                    + " open " + ((android.support.v4.widget.DrawerLayout) index.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START)
                    + " visible " + ((android.support.v4.widget.DrawerLayout) index.findViewById(R.id.drawer_layout)).isDrawerVisible(android.view.Gravity.START));
            System.out.println(AppRun.dump(menu));
            Ui.click(menu, "户外");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            IndexActivity other = AppRun.waitFor(IndexActivity.class, 5000);
            assertEquals(3100L, AppApplication.getCurrentInterestId());
            assertEquals(3100L, other.getInterestId2());
            System.out.println(AppRun.dump(other.findViewById(R.id.rgTab)));
        } finally {
            // the guest account is shared by every install: it signs in to its home world again
            server.guest().lastUsedRoleId = home.id;
        }
    }
}

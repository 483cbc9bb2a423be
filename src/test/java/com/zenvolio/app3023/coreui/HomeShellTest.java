/*
 * Checks the home shell's bottom tabs and two paths that act on it. Tapping a tab must leave only
 * that tab selected and set the title. A type-12 favourite card with action 4 is posted and
 * clicked; it must open a home screen with the third tab selected and titled 搜索. A member then
 * signs in with a fixed test location, and the server must record that point for the member's
 * role. The guest's earlier session must also find that role in a nearby-users query close to the
 * same point.
 */
package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.core.collect.activity.FavoriteActivity;
import com.zenvolio.stub.server.store.ChatStore;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home shell: its bottom tabs select one at a time and title the screen; an action card
 * (ActionDispatcher, aid 4) opens the home screen on the tab of that menu type. A member's home
 * sends the device's location for its role, which the nearby-users list then finds.
 */
public class HomeShellTest extends AppTest {

    @Test
    public void tabsSelectOneAtATimeAndActionOpensHomeOnItsTab() throws Exception {
        IndexActivity index = AppRun.index();
        ViewGroup tabs = (ViewGroup) index.findViewById(R.id.rgTab);
        // On a fresh home screen, the first tab's title is the selected one.
        assertTrue(title(tabs, 0).isSelected());
        ShopRun.tap(tabs.getChildAt(1));
        // After tapping the second tab, its title is selected and the first one is not, so
        // selection moves rather than adds up. The screen title becomes 发现.
        assertTrue(title(tabs, 1).isSelected());
        assertFalse(title(tabs, 0).isSelected());
        assertEquals("发现", ShopRun.text(index, R.id.titleTextView));

        String stamp = String.valueOf(System.nanoTime() % 1000000);
        JsonObject card = new JsonObject();
        card.addProperty("cardType", 0);
        card.addProperty("cardTitle", "去搜索" + stamp);
        // The card's click data holds only aid 4, with no page address. The click is then expected
        // to open the home screen instead of a web page.
        card.addProperty("cardClick", "{\"aid\":4}");
        JsonObject content = new JsonObject();
        content.addProperty("cardString", card.toString());
        long rid = AppApplication.getCurrentUserRole(3023).getId();
        ShopRun.call("POST", "api", "/v1/collect/add", "type=12&collectCreatorId=" + rid + "&baseRoleId=" + rid
                + "&collectContent=" + URLEncoder.encode(content.toString(), "UTF-8"),
                "application/x-www-form-urlencoded", AppApplication.getAccessToken());
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)).setup().get();
        ShopRun.waitText(favourites, "去搜索" + stamp);
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.collect_list)).getRefreshableView();
        // Every visible row containing the stamped title is clicked, with no break after the
        // first. The stamp makes one match expected.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.dump(list.getChildAt(i)).contains("去搜索" + stamp)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        IndexActivity home = AppRun.waitFor(IndexActivity.class, 5000);
        ViewGroup homeTabs = (ViewGroup) home.findViewById(R.id.rgTab);
        // The third tab is selected because 搜索 is menu type 4. The first tab loses its selection,
        // and the title follows the tab.
        assertTrue(title(homeTabs, 2).isSelected());   // 搜索 is menu type 4
        assertFalse(title(homeTabs, 0).isSelected());
        assertEquals("搜索", ShopRun.text(home, R.id.titleTextView));
    }

    @Test
    public void memberHomeUploadsTheDeviceLocationForNearbyUsers() throws Exception {
        String name = CoreRun.member();
        IndexActivity guest = AppRun.index();
        // The guest's token and role id are taken before the login replaces the session. They are
        // what the nearby query at the end is sent with.
        String guestToken = AppApplication.getAccessToken();
        long guestRid = AppApplication.getCurrentUserRole(3023).getId();
        LoginActivity login = SignUp.loginFrom(guest);
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(name);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("secret1");
        // The location hook returns this comma-separated record from then on, so whatever the home
        // screen sends comes from it.
        LocationClient.setLocationForTest("29.6520,91.1721,拉萨市,城关区,100");
        IndexActivity home;
        // The `finally` clears the test location even if sign-in or the wait fails, so later tests
        // do not inherit it.
        try {
            ShopRun.tap(login.findViewById(R.id.loginBtn));
            home = SignUp.home(10000);
            AppRun.settle(3000);
        } finally {
            LocationClient.setLocationForTest(null);
        }
        Store server = CoreRun.store();
        // The member's role is looked up by login name on the server's own store, then its
        // uploaded place by role id: index 0 is latitude, index 1 longitude.
        long rid = server.roleOf(server.userByLoginName(name).id, 3023).id;
        double[] place = ChatStore.of(server).places().get(rid);
        assertEquals(29.6520, place[0], 1e-6);
        assertEquals(91.1721, place[1], 1e-6);
        assertFalse(home.getProgressContainer().isShown());   // the upload's progress is gone again
        // The query point lies 0.0001 degrees off the uploaded one in each coordinate. It is sent
        // as the guest with sex 0, page 0, and page size 20.
        JsonObject near = ShopRun.call("GET", "api", "/v1/lbs/nearby_users/list?lat=29.6521&lng=91.1722&sex=0&pageNo=0"
                + "&pageSize=20&baseRoleId=" + guestRid, null, "", guestToken);
        // The trailing comma keeps a longer id from matching. For example, rid 12 does not match
        // `"id":123,` but does match `"id":12,`.
        assertTrue(near.toString(), near.toString().contains("\"id\":" + rid + ","));
    }

    private static android.view.View title(ViewGroup tabs, int i) {
        return tabs.getChildAt(i).findViewById(R.id.tab_title);
    }
}

package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.collect.activity.FavoriteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home shell: its bottom tabs select one at a time and title the screen; an action card
 * (ActionDispatcher, aid 4) opens the home screen on the tab of that menu type.
 */
public class HomeShellTest extends AppTest {

    @Test
    public void tabsSelectOneAtATimeAndActionOpensHomeOnItsTab() throws Exception {
        IndexActivity index = AppRun.index();
        ViewGroup tabs = (ViewGroup) index.findViewById(R.id.rgTab);
        assertTrue(title(tabs, 0).isSelected());
        ShopRun.tap(tabs.getChildAt(1));
        assertTrue(title(tabs, 1).isSelected());
        assertFalse(title(tabs, 0).isSelected());
        assertEquals("发现", ShopRun.text(index, R.id.titleTextView));

        String stamp = String.valueOf(System.nanoTime() % 1000000);
        JsonObject card = new JsonObject();
        card.addProperty("cardType", 0);
        card.addProperty("cardTitle", "去搜索" + stamp);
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
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.dump(list.getChildAt(i)).contains("去搜索" + stamp)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        IndexActivity home = AppRun.waitFor(IndexActivity.class, 5000);
        ViewGroup homeTabs = (ViewGroup) home.findViewById(R.id.rgTab);
        assertTrue(title(homeTabs, 2).isSelected());   // 搜索 is menu type 4
        assertFalse(title(homeTabs, 0).isSelected());
        assertEquals("搜索", ShopRun.text(home, R.id.titleTextView));
    }

    private static android.view.View title(ViewGroup tabs, int i) {
        return tabs.getChildAt(i).findViewById(R.id.tab_title);
    }
}

package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.ModulePageActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ModuleTabFragment (the world's channel tab, one page per article module) and its web page
 * (WebViewFragment), whose in-app links go through UrlSchemeHandler.
 */
public class ChannelTabsTest extends AppTest {

    @After
    public void guestHome() throws Exception {
        DrawerTest.restoreGuest();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void channelPagesAndWebPageLinks() throws Exception {
        IndexActivity world = DrawerTest.otherWorld();
        AppRun.pump(1000);
        // the channel tab opens first: a page per module of the world, titled by the module
        View strip = world.findViewById(R.id.tabs);
        assertNotNull(Ui.text(strip, "资讯"));
        assertNotNull(Ui.text(strip, "手记"));
        ViewPager pager = (ViewPager) world.findViewById(R.id.viewPager);
        assertEquals("资讯", pager.getAdapter().getPageTitle(0));
        assertEquals("手记", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());

        // the first module is a web page: its url with the user and the role of this world
        WebView web = (WebView) world.findViewById(R.id.webView);
        long rid = AppApplication.getCurrentRole(3100).getId();
        assertEquals("http://m.zenvolio.test/channel/news.html?uid=1&rid=" + rid, shadowOf(web).getLastLoadedUrl());

        // links of the page: in-app links open the app's screens, others the web screen
        WebViewClient client = shadowOf(web).getWebViewClient();
        while (next() != null) {
            // drop what the start path opened
        }
        assertTrue(client.shouldOverrideUrlLoading(web,
                "http://_links.example/aid/24?iid=3100&moduleId=31002&moduleType=11&moduleName=%E6%89%8B%E8%AE%B0"));
        Intent module = next();
        assertEquals(ModulePageActivity.class.getName(), module.getComponent().getClassName());
        assertEquals(31002, module.getIntExtra("module_id", 0));
        assertEquals(11, module.getIntExtra("module_type", 0));
        assertEquals("手记", module.getStringExtra("module_name"));
        // a name with a percent sign in it opens the module page with that name
        assertTrue(client.shouldOverrideUrlLoading(web,
                "http://_links.example/aid/24?iid=3100&moduleId=31002&moduleType=11&moduleName=100%25%E6%89%8B%E8%AE%B0"));
        assertEquals("100%手记", next().getStringExtra("module_name"));

        assertTrue(client.shouldOverrideUrlLoading(web, "http://_links.example/aid/26?goodsId=5001"));
        assertEquals(GoodsDetailActivity.class.getName(), next().getComponent().getClassName());

        // a navigation of the page itself, with no link tapped, stays in this page
        assertTrue(client.shouldOverrideUrlLoading(web, "http://m.zenvolio.test/channel/more.html"));
        assertNull(next());
        assertEquals("http://m.zenvolio.test/channel/more.html", shadowOf(web).getLastLoadedUrl());

        // a tapped link (the hit test names an anchor) opens the web screen
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://m.zenvolio.test/channel/other.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://m.zenvolio.test/channel/other.html"));
        Intent h5 = next();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("http://m.zenvolio.test/channel/other.html", h5.getStringExtra("url"));
    }
}

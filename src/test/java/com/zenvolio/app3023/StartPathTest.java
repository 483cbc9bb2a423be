/*
 * Drives a cold start from the launcher screen. ImageFlashActivity hands over to
 * IntroductionActivity while a guest sign-in produces an access token. The test then taps the last
 * guide page, and IndexActivity must show its tab group and its drawer, menu and content frames.
 */
package com.zenvolio.app3023;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.start.ImageFlashActivity;
import com.zenvolio.app.activity.start.IntroductionActivity;
import com.zenvolio.app.app.AppApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartPathTest extends AppTest {

    @Test
    public void launcherSignsInAndOpensIndexWithTabsAndDrawer() throws Exception {
        Robolectric.buildActivity(ImageFlashActivity.class).setup();
        IntroductionActivity intro = AppRun.waitFor(IntroductionActivity.class, 15000);
        // The token arrives asynchronously from the guest sign-in, so it is polled for up to 15000
        // ms rather than read once.
        AppRun.until("the guest sign-in's token", 15000, () -> !android.text.TextUtils.isEmpty(AppApplication.getAccessToken()));
        assertFalse(AppApplication.getAccessToken().isEmpty());
        // the user swipes to the last guide page and taps it
        ViewPager pager = (ViewPager) intro.findViewById(R.id.guide_pager);
        // Jumps straight to the last page (count - 1) without smooth scrolling, so the 200 ms pump
        // only has to lay that page out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppRun.pump(200);
        // The pager's children can include neighbouring pages. Each child that has a click
        // listener is clicked, so the test does not need the last page's index among the children.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        IndexActivity index = AppRun.waitFor(IndexActivity.class, 5000);

        ViewGroup tabs = (ViewGroup) index.findViewById(R.id.rgTab);
        assertTrue(tabs.getChildCount() > 0);
        assertNotNull(index.findViewById(R.id.drawer_layout));
        assertNotNull(index.findViewById(R.id.left_menu_frame));
        assertNotNull(index.findViewById(R.id.content_frame));
    }
}

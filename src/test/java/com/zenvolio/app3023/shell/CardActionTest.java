package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** CardActionHandler: the app's own operate actions, as the home page and the channel banners send them. */
public class CardActionTest extends AppTest {

    @After
    public void guestHome() throws Exception {
        DrawerTest.restoreGuest();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drop() {
        while (next() != null) {
            // what the start path opened
        }
    }

    /** The page shown by the banner pager (adv_pager) whose caption is title. */
    static View banner(View root, String title) {
        View caption = Ui.text(root, title);
        ViewPager pager = (ViewPager) ((View) caption.getParent()).findViewById(R.id.adv_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page shown");
    }

    @Test
    public void homeBannerOpensGoodsAndChannelBannerOpensTheOutdoorHub() throws Exception {
        IndexActivity index = AppRun.index();
        AppRun.pump(1500);
        drop();
        // the home page's banner item carries action 26 (goods) with goodsId 5001
        banner(index.findViewById(R.id.content_frame), "青瓷品茗杯上新").performClick();
        Intent goods = next();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(GoodsDetailActivity.createIntent(index, "5001").getExtras().toString(),
                goods.getExtras().toString());

        // the 户外 world's 活动 page: its first banner carries action 28 (module 31006)
        IndexActivity world = DrawerTest.otherWorld();
        ViewPager pages = (ViewPager) world.findViewById(R.id.viewPager);
        int events = 0;
        while (!"活动".contentEquals(pages.getAdapter().getPageTitle(events))) {
            events++;
        }
        pages.setCurrentItem(events);
        AppRun.pass(600);   // the page refreshes 500 ms after it is selected
        AppRun.pump(1500);
        drop();
        View banner = banner(pages, "约伴出行");
        banner.performClick();
        Intent hub = next();
        assertEquals(OutdoorsActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(31006, hub.getIntExtra("id", 0));
    }
}

/*
 * Checks that tapping a banner starts the screen its card action names. A home-page banner opens
 * goods detail, a channel banner in the 户外 world opens the outdoor hub for module 31006, and the
 * 禅茶 world's banners open six other screens. Every test reads starts through next(), which takes
 * Robolectric's recorded activity starts in order. Before each tap it calls drop() to empty that
 * record, so the next read is the tap's own start. The tests move the shared guest into another
 * world through DrawerTest, so @After moves it back.
 */
package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.activity.GroupBuyActivity;
import com.zenvolio.app.module.shopping.activity.PanicBuyActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.outdoors.Trail;
import com.zenvolio.core.circle.activity.CirclesRecommendActivity;
import com.zenvolio.core.circle.activity.NearbyCirclesActivity;
import com.zenvolio.core.contacts.activity.NearbyUsersActivity;
import com.zenvolio.core.contacts.activity.RecommendUsersActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** CardActionHandler: the app's own operate actions, as the home page and the channel banners send them. */
public class CardActionTest extends AppTest {

    /**
     * Each test leaves the guest's last-used role in another world; resetting it here makes the
     * next test sign in to the home world again.
     */
    @After
    public void guestHome() throws Exception {
        DrawerTest.restoreGuest();
    }

    /**
     * Pops the oldest recorded activity start, or null once none are left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Discards every start recorded so far (those of the start path), so the next call to next()
     * returns what the following tap started.
     */
    private static void drop() {
        while (next() != null) {
            // what the start path opened
        }
    }

    /** The page shown by the banner pager (adv_pager) whose caption is title. */
    static View banner(View root, String title) {
        // The pager is looked up in the caption's parent, so the caption must sit beside adv_pager
        // under one parent view.
        View caption = Ui.text(root, title);
        ViewPager pager = (ViewPager) ((View) caption.getParent()).findViewById(R.id.adv_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset:
            // with 1080 px pages and scrollX 1080, the child at left 1080 is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child lines up with the scroll offset, for instance before the pager is
        // laid out.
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
        // Comparing the extras' text with those the screen's own factory builds for "5001" checks
        // every key and value without naming the keys here.
        assertEquals(GoodsDetailActivity.createIntent(index, "5001").getExtras().toString(),
                goods.getExtras().toString());

        // the 户外 world's 活动 page: its first banner carries action 28 (module 31006)
        IndexActivity world = DrawerTest.otherWorld();
        ViewPager pages = (ViewPager) world.findViewById(R.id.viewPager);
        int events = 0;
        // getPageTitle returns a CharSequence, hence contentEquals; the loop stops at the index of
        // the 活动 page.
        while (!"活动".contentEquals(pages.getAdapter().getPageTitle(events))) {
            events++;
        }
        pages.setCurrentItem(events);
        // Waiting 600 ms lets the 500 ms delayed refresh start before the pump lets its response
        // arrive.
        AppRun.pass(600);   // the page refreshes 500 ms after it is selected
        AppRun.pump(1500);
        // The refresh may start activities of its own; they are dropped so the banner tap's start
        // is read next.
        drop();
        View banner = banner(pages, "约伴出行");
        banner.performClick();
        Intent hub = next();
        assertEquals(OutdoorsActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(31006, hub.getIntExtra("id", 0));
    }

    /**
     * The 禅茶 world's home banners carry the actions of screens nothing else opens: flash sale
     * (32), group buy (34), people and circles nearby (16, 17), recommended circles and people (42, 43).
     */
    @Test
    public void teaWorldBannersOpenTheirScreens() throws Exception {
        IndexActivity world = DrawerTest.otherWorld("禅茶");
        AppRun.pump(1500);
        drop();
        View home = world.findViewById(R.id.content_frame);
        Trail.banner(home, "限时秒杀");
        Intent sale = next();
        assertEquals(PanicBuyActivity.class.getName(), sale.getComponent().getClassName());
        // The expected extras come from the same factory with the ids the banner is expected to
        // carry, so both intents must match key for key.
        assertEquals(PanicBuyActivity.createIntent(world, 3300, 7001).getExtras().toString(), sale.getExtras().toString());
        Trail.banner(home, "拼团");
        Intent group = next();
        assertEquals(GroupBuyActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(GroupBuyActivity.newIntent(world, 3300, 7101).getExtras().toString(), group.getExtras().toString());
        String[] titles = {"附近的人", "附近的圈子", "推荐圈子", "推荐的人"};
        Class<?>[] screens = {NearbyUsersActivity.class, NearbyCirclesActivity.class, CirclesRecommendActivity.class, RecommendUsersActivity.class};
        // titles and screens are paired by index; the title is the assertion message, so a failure
        // names the banner that opened the wrong screen.
        for (int i = 0; i < titles.length; i++) {
            Trail.banner(home, titles[i]);
            assertEquals(titles[i], screens[i].getName(), next().getComponent().getClassName());
        }
    }
}

package com.zenvolio.app3023.shell;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.fragment.RecommendFragment;
import com.zenvolio.app.fragment.ShopFragment;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.activity.shop.RecommendProductActivity;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab's pages of this part: recommendations (members) and the mall home. */
public class DiscoverTest extends AppTest {

    /** The page of the discover tab (FeedTabFragment) of class cls, once its view exists. */
    static <T extends Fragment> T page(IndexActivity index, Class<T> cls) throws Exception {
        Ui.click(index.findViewById(R.id.rgTab), "发现");
        for (int i = 0; i < 50; i++) {
            AppRun.pump(100);
            for (Fragment f : index.getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(c) && c.getView() != null) {
                        return cls.cast(c);
                    }
                }
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void memberSeesOwnCountersAndRecommendationSections() throws Exception {
        SignUp me = SignUp.newUser();
        RecommendFragment recommend = page(me.index, RecommendFragment.class);
        AppRun.pump(1500);
        RecyclerView list = (RecyclerView) recommend.getView().findViewById(R.id.rv_recommend);
        // the header shows the member's own profile (first request), then one row per section
        assertNotNull(Ui.text(list, me.nickname));
        assertEquals(4, list.getAdapter().getItemCount());
        list.scrollToPosition(3);
        AppRun.pump(200);
        Ui.click(list, "好物推荐");
        assertEquals(RecommendProductActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void mallHomeShowsHotGoodsAndOpensOne() throws Exception {
        ShopFragment shop = page(AppRun.index(), ShopFragment.class);
        AppRun.pump(2000);
        ViewGroup goods = (ViewGroup) shop.getView().findViewById(R.id.fbl_shop_goods);
        assertTrue(goods.getChildCount() > 0);
        assertTrue(((ViewGroup) shop.getView().findViewById(R.id.fbl_shop_brands)).getChildCount() > 0);
        while (next() != null) {
            // what the start path opened
        }
        goods.getChildAt(0).performClick();
        Intent detail = next();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getStringExtra("productId"));
        // a banner action that names no screen of the app starts nothing
        ShopFragment.openAction("https://m.zenvolio.test/sale.html", shop.getActivity());
        assertNull(next());
    }

    @Test
    public void guestBackFromSignInOfTheFourthTabSeesTheFirstPage() throws Exception {
        IndexActivity guest = AppRun.index();
        // the discover tab (FeedTabFragment) holds the shop page
        ViewPager pager = (ViewPager) page(guest, ShopFragment.class).getParentFragment().getView().findViewById(R.id.viewPager);
        while (next() != null) {
            // what the start path opened
        }
        // the guest has five tabs; the fourth (共修) opens the sign-in screen
        ViewGroup titles = (ViewGroup) ((PagerSlidingTabStrip) guest.findViewById(R.id.tabs)).getChildAt(0);
        titles.getChildAt(3).performClick();
        AppRun.pump(200);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // back from it: the screen under it is paused and resumed
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(guest);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(guest);
        AppRun.pump(100);
        assertEquals(0, pager.getCurrentItem());
    }
}

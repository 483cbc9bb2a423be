/*
 * Opens the outdoor store from the activities page banner and checks it starts on its home tab
 * with the goods fragment showing. It then switches to the account tab and opens the cart and the
 * goods orders from it. Finally it goes to the profile tab of the same world and opens the outdoor
 * account screen there, showing the account menu is reachable from both places.
 */
package com.zenvolio.app3023.outdoors;

import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.base.homepage.fragment.HomeGoodsFragment;
import com.zenvolio.app.module.outdoors.activity.OutDoorsAccountActivity;
import com.zenvolio.app.module.outdoors.activity.OutDoorsStoreActivity;
import com.zenvolio.app.module.outdoors.fragment.EventListFragment;
import com.zenvolio.app.module.shopping.activity.ShoppingCartActivity;
import com.zenvolio.app.module.shopping.activity.GoodsOrdersActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The outdoor store: opened by the 活动 page's banner (aid 33), its goods and its account menu. */
public class StoreTest extends AppTest {

    @Test
    public void storeHomeAccountAndProfileAccount() throws Exception {
        SignUp user = Trail.member();
        IndexActivity world = Trail.world(user.index);
        Trail.tab(world, "活动");
        Trail.banner(Trail.pulled(Trail.page(world, EventListFragment.class).getView()), "户外装备商城");
        OutDoorsStoreActivity store = AppRun.waitFor(OutDoorsStoreActivity.class, 5000);
        Trail.run(2000);
        // The store opens with its home button selected.
        assertTrue(store.findViewById(R.id.home_btn).isSelected());
        assertTrue(Trail.page(store, HomeGoodsFragment.class).isVisible());

        store.findViewById(R.id.account_btn).performClick();
        Trail.run(1000);
        // The account button becomes selected once clicked, after the wait.
        assertTrue(store.findViewById(R.id.account_btn).isSelected());
        store.findViewById(R.id.outdoor_cart).performClick();
        AppRun.waitFor(ShoppingCartActivity.class, 3000);
        // This click is made on the store activity, not on the cart opened just before.
        store.findViewById(R.id.outdoor_order).performClick();
        AppRun.waitFor(GoodsOrdersActivity.class, 3000);

        // the same menu from the world's profile (账户)
        ((ViewGroup) world.findViewById(R.id.rgTab)).getChildAt(2).performClick();
        Trail.run(1500);
        Trail.click(Trail.layout(world.findViewById(R.id.content_frame)), "账户");
        OutDoorsAccountActivity account = AppRun.waitFor(OutDoorsAccountActivity.class, 3000);
        Trail.run(500);
        // The footprint entry shows on the account screen opened from the profile.
        assertEquals(View.VISIBLE, account.findViewById(R.id.outdoor_footprint).getVisibility());
    }
}

/*
 * A new user's path to recommended goods. After tab 1 is tapped, a loop polls for up to 8 s for
 * the label list to hold 好物推荐, scrolling to its end once it has more than one item. It throws with
 * a dump of the screen's view tree if the label never shows. The label's screen must list 玻璃飘逸杯
 * first, and tapping that row must open a product detail.
 */
package com.zenvolio.app3023.coreui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.activity.shop.RecommendProductActivity;

import org.junit.Test;

/** A signed-up user: 发现 → 推荐 → 好物推荐: the best sellers it has not bought → a good's detail. */
public class RecommendGoodsTest extends AppTest {

    @Test
    public void recommendedGoodsOpenTheirDetail() throws Exception {
        SignUp user = SignUp.newUser();
        ShopRun.tap(((ViewGroup) user.index.findViewById(R.id.rgTab)).getChildAt(1));
        RecyclerView labels = null;
        // The deadline is wall-clock time; on expiry the AssertionError carries the view dump, so
        // a failure shows what was on screen.
        long end = System.currentTimeMillis() + 8000;
        while (labels == null || ShopRun.row(labels, "好物推荐") == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(AppRun.dump(user.index.getWindow().getDecorView()));
            }
            ShopRun.pump(100);
            // The list is looked up again on every pass, since it may not exist until the tab has
            // loaded.
            labels = (RecyclerView) user.index.findViewById(R.id.rv_recommend);
            if (labels != null && labels.getAdapter() != null && labels.getAdapter().getItemCount() > 1) {
                ShopRun.scrollToEnd(labels);   // under the user's own card
            }
        }
        ShopRun.tap(ShopRun.row(labels, "好物推荐"));
        RecommendProductActivity goods = AppRun.waitFor(RecommendProductActivity.class, 5000);
        RecyclerView list = (RecyclerView) goods.findViewById(R.id.rv_product);
        ShopRun.waitFirstRow(list, "玻璃飘逸杯");   // 310 sold, the most
        View row = ShopRun.row(list, "玻璃飘逸杯");
        ShopRun.tap(row);
        // The detail screen is recognised by a text expected on it, not by the good's name.
        ShopRun.waitText(AppRun.waitFor(ProductDetailActivity.class, 5000), "耐热玻璃泡茶壶");
    }
}

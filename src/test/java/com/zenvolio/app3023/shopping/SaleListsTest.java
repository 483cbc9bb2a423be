/*
 * Opens the flash-sale and group-buy lists with their own intents from the home screen. A
 * flash-sale row is checked for its name, remaining stock and price. Tapping that row must start
 * the goods detail screen with good_id 5003.
 */
package com.zenvolio.app3023.shopping;

import android.content.Intent;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.activity.GroupBuyActivity;
import com.zenvolio.app.module.shopping.activity.PanicBuyActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** 秒杀 and 团购 lists as operate actions 32 and 34 open them; a flash-sale row opens its goods. */
public class SaleListsTest extends MallTest {

    @Test
    public void flashSaleAndGroupBuy() throws Exception {
        // The home screen supplies both the context for the intents and the interest id.
        IndexActivity index = AppRun.index();
        long iid = index.getInterestId2();
        PanicBuyActivity panic = Robolectric.buildActivity(PanicBuyActivity.class,
                PanicBuyActivity.createIntent(index, iid, 7001)).setup().get();
        ListView rows = (ListView) panic.findViewById(android.R.id.list);
        Mall.row(panic, rows, "玻璃公道杯");
        Mall.waitText(panic, "仅剩3件");
        Mall.waitText(panic, "￥19.90");
        Mall.tapRow(panic, rows, "玻璃公道杯");
        // Mall.next gives the intent the row tap started.
        Intent goods = Mall.next();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The default of 0 makes a missing good_id fail the check.
        assertEquals(5003L, goods.getLongExtra("good_id", 0));

        GroupBuyActivity group = Robolectric.buildActivity(GroupBuyActivity.class,
                GroupBuyActivity.newIntent(index, iid, 7101)).setup().get();
        // The group-buy list only has to show its goods' name.
        Mall.waitText(group, "紫砂西施壶");
    }
}

/*
 * Reaches 我的订单 through the mall home's account tab and works on the rows of its all-orders tab,
 * seeded with one shipped and one unpaid order. Each tab is an OrderListFragment found by its
 * "status" argument. list() polls until that tab's fragment has a view. A row's tv_action button
 * acts by the order's status: it pays, confirms receipt, opens the comment screen or deletes. A
 * second test checks that tapping the loading footer under the rows starts no screen. The @After
 * clears the test's WeChat answer.
 */
package com.zenvolio.app3023.shopping;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app.module.outdoors.activity.OutDoorsStoreActivity;
import com.zenvolio.app.module.shopping.activity.GoodsOrdersActivity;
import com.zenvolio.app.module.shopping.activity.OrderCommentActivity;
import com.zenvolio.app.module.shopping.activity.OrderDetailActivity;
import com.zenvolio.app.module.shopping.fragment.OrderListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.app3023.wxapi.WXPayEntryActivity;
import com.zenvolio.stub.server.store.MallStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** 我的订单 from the mall's account tab: the tabs, paying a row with WeChat, receiving, commenting and deleting. */
public class OrderListTest extends MallTest {

    @After
    public void weChatGone() {
        // Removes the "paid" answer so later tests in this JVM get WeChat's normal answer.
        WXAPIFactory.answerForTest(null, null);
    }

    @Test
    public void tabsPayReceiveCommentDelete() throws Exception {
        SignUp user = Mall.newUser();
        long rid = Mall.rid(user.index);
        MallStore.Order shipped = Mall.order(rid, 5007, true);
        Mall.store().ship(shipped, System.currentTimeMillis());
        MallStore.Order unpaid = Mall.order(rid, 5008, false);

        OutDoorsStoreActivity mallHome = Robolectric.buildActivity(OutDoorsStoreActivity.class,
                new Intent(user.index, OutDoorsStoreActivity.class)).setup().get();
        // The account tab is opened, given 300 ms and a layout pass before its order entry is
        // clicked.
        mallHome.findViewById(R.id.account_btn).performClick();
        AppRun.pump(300);
        Mall.layout(mallHome);
        mallHome.findViewById(R.id.outdoor_order).performClick();
        GoodsOrdersActivity orders = AppRun.waitFor(GoodsOrdersActivity.class, 5000);
        // Status -1 selects the all-orders tab; both seeded orders must appear in it.
        ListView all = list(orders, -1);
        Mall.row(orders, all, "铜制香炉");
        Mall.row(orders, all, "禅修入门");

        // 待付款 holds only the unpaid one
        list(orders, 1);
        ((android.support.v4.view.ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The list is fetched again after the page turns, since that tab's fragment may only now
        // have a view.
        ListView toPay = list(orders, 1);
        Mall.row(orders, toPay, "禅修入门");
        // AppRun.dump gives the list's text, so the shipped order must be absent from 待付款.
        assertFalse(AppRun.dump(toPay).contains("铜制香炉"));
        ((android.support.v4.view.ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(0);
        // the pages' refreshes that the screen starts 300 and 500 ms after it opens or turns land
        // now, before rows are tapped: an answer landing later would put back the rows as they were
        AppRun.pass(500);
        // Waits up to 10 s for outstanding work to settle before rows are tapped.
        AppRun.settle(10000);

        // 立即支付 with WeChat (the test's own answer: paid)
        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_OK, null);
        // On the unpaid row, tv_action starts payment.
        Mall.row(orders, all, "禅修入门").findViewById(R.id.tv_action).performClick();
        Mall.tapDialogView(R.id.pay_weixin);
        AppRun.waitFor(WXPayEntryActivity.class, 10000);
        // The store's status is polled because the paid answer arrives asynchronously through
        // WXPayEntryActivity.
        AppRun.until("the paid order's status on the server", 10000, () -> unpaid.status == MallStore.PAID);
        assertEquals(MallStore.PAID, unpaid.status);
        Mall.row(orders, all, "禅修入门");
        // The refreshed row now reads 等待发货.
        Mall.waitText(orders, "等待发货");

        // 确认收货, then 评价晒单 from the row
        Mall.row(orders, all, "铜制香炉").findViewById(R.id.tv_action).performClick();
        Mall.tapDialog("是");
        Mall.waitText(orders, "评价晒单");
        assertEquals(MallStore.RECEIVED, shipped.status);
        Mall.row(orders, all, "铜制香炉").findViewById(R.id.tv_action).performClick();
        OrderCommentActivity comment = Mall.started(orders, OrderCommentActivity.class);
        Mall.waitText(comment, shipped.indentUid);
        ((EditText) comment.findViewById(R.id.commentEdt)).setText("很好");
        comment.findViewById(R.id.submitTv).performClick();
        Mall.waitToast("评价成功");
        // The comment screen's result is handed back to the orders screen before the status check.
        Mall.answer(orders, comment);
        assertEquals(MallStore.COMMENTED, shipped.status);

        // the finished order deleted from its row
        Mall.row(orders, all, "铜制香炉").findViewById(R.id.tv_action).performClick();
        Mall.tapDialog("是");
        Mall.waitToast("删除成功");
        assertEquals(MallStore.DELETED, shipped.status);
        // A deleted order's row leaves the all-orders list.
        assertFalse(AppRun.dump(all).contains("铜制香炉"));

        // a row opens its detail
        Mall.tapRow(orders, all, "禅修入门");
        OrderDetailActivity detail = Mall.started(orders, OrderDetailActivity.class);
        // The order paid above shows as 待发货 in its detail.
        Mall.waitText(detail, "待发货");
    }

    @Test
    public void tapOnTheLoadingRowUnderTheOrdersOpensNothing() throws Exception {
        SignUp user = Mall.newUser();
        long rid = Mall.rid(user.index);
        Mall.order(rid, 5008, false);
        GoodsOrdersActivity orders = Robolectric.buildActivity(GoodsOrdersActivity.class,
                GoodsOrdersActivity.createIntent(user.index, user.index.getInterestId2(), rid)).setup().get();
        ListView all = list(orders, -1);
        Mall.row(orders, all, "禅修入门");
        // Drains the intents already started, so the null at the end can only come from the footer
        // tap.
        while (Mall.next() != null) {
            // screens started before this tap
        }
        // the list's last row is its loading footer, not an order
        View footer = all.getChildAt(all.getChildCount() - 1);
        int pos = all.getPositionForView(footer);
        // The footer's adapter position must be the last one, which proves the tapped view is not
        // an order row.
        assertEquals(all.getCount() - 1, pos);
        // The click is sent through the ListView itself, with the footer's own position and id, as
        // a real tap would be.
        all.performItemClick(footer, pos, all.getItemIdAtPosition(pos));
        assertNull(Mall.next());
    }

    /** The list of the tab whose status is given (-1 all), once its fragment has a view. */
    private static ListView list(GoodsOrdersActivity orders, int status) throws InterruptedException {
        // Polls for up to 5 s, pumping 50 ms between scans of the fragment manager.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; AppRun.pump(50)) {
            for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once it has a view; before that it has no list to return.
                if (f instanceof OrderListFragment && f.getView() != null && f.getArguments().getInt("status") == status) {
                    return (ListView) f.getView().findViewById(android.R.id.list);
                }
            }
        }
        // After 5 s with no matching fragment the test fails, naming the tab's status.
        throw new AssertionError("no order tab " + status);
    }
}

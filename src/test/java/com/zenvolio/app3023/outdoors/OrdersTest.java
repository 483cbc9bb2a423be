/*
 * Drives the outdoor order list, reached from the profile tab, against the shared test store.
 * `placed` puts unpaid orders straight into the store. The tests then use the UI to cancel one
 * order, pay another through a canned WeChat answer, and check that a tap on the list footer
 * starts nothing. Each test sets the WeChat answer itself, and `weChatGone` resets it afterwards,
 * so one test's payment result never reaches the next.
 */
package com.zenvolio.app3023.outdoors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderPageActivity;
import com.zenvolio.app.module.outdoors.fragment.OutdoorOrderListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.wxapi.WXPayEntryActivity;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.User;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The outdoor orders of the profile: the four tabs, cancelling one, paying one by WeChat. */
public class OrdersTest extends AppTest {

    /**
     * Runs after each test and clears the canned WeChat answer, so the ERR_OK set for the payment
     * does not answer a later test's request.
     */
    @After
    public void weChatGone() {
        WXAPIFactory.answerForTest(null, null);
    }

    /** An unpaid order the user placed for a sign-up (what OutdoorsOrderConfirmActivity creates). */
    private static BaseStore.Order placed(String title, double price) throws Exception {
        // The order is built through the store rather than the UI, so it is already there when the
        // list loads.
        BaseStore base = BaseStore.of(Trail.store());
        User user = Trail.store().user(AppApplication.getUserId());
        // Needs the current user to hold a role in interest 3100, or `getUserRole(3100)` gives
        // nothing to call `getId` on; both tests call `Trail.member()` before `placed` for this
        // reason.
        BaseStore.Order o = base.newOrder(user, AppApplication.getUserRole(3100).getId(), 3100, BaseStore.ACTIVITY);
        // `nanoTime` gives each order its own key, even when two are placed in one test.
        o.keys = "join-" + System.nanoTime();
        o.title = title;
        o.num = 1;
        o.totalPrice = price;
        // The pay price equals the total, so a price of 680 shows in the list as "￥680.0".
        o.payPrice = price;
        o.name = "林夕";
        o.phone = "13912345678";
        o.remark = "1人报名";
        return o;
    }

    @Test
    public void listCancelAndPayByWeChat() throws Exception {
        SignUp user = Trail.member();
        BaseStore.Order keep = placed("龙井茶山穿越", 120);
        BaseStore.Order drop = placed("天目山三日露营", 680);
        IndexActivity world = Trail.world(user.index);
        ((ViewGroup) world.findViewById(R.id.rgTab)).getChildAt(2).performClick(); // 我的
        Trail.run(1500);
        Trail.click(Trail.layout(world.findViewById(R.id.content_frame)), "订单");
        OutdoorOrderPageActivity orders = AppRun.waitFor(OutdoorOrderPageActivity.class, 3000);
        Trail.run(2000);
        View all = Trail.page(orders, OutdoorOrderListFragment.class).getView();
        ListView rows = (ListView) all.findViewById(android.R.id.list);
        // Waits until the second order's row is drawn before looking it up by title.
        Trail.waitText(rows, "￥680.0", 8000);
        // `tv_order_button1` on the unpaid row is the cancel action. The store object itself is
        // then polled, because the status changes only after the request completes.
        Trail.row(rows, "天目山三日露营").findViewById(R.id.tv_order_button1).performClick();
        Trail.until(10000, () -> drop.status == BaseStore.CANCELLED);

        Trail.item(Trail.layout(rows), "龙井茶山穿越");
        OutdoorOrderDetailActivity detail = AppRun.waitFor(OutdoorOrderDetailActivity.class, 3000);
        Trail.run(1000);
        // The detail screen must show the trade number the store gave `keep`, which proves the
        // right order opened.
        Trail.waitText(detail, "订单编号：" + keep.tradeNo, 2000);
        // The bottom bar with the pay button shows only while the order is unpaid.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_bottom).getVisibility());
        // Set before the click, so the stub already holds the answer when the pay request goes
        // out.
        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_OK, null);
        detail.findViewById(R.id.tv_order_button2).performClick();
        Trail.dialogView().findViewById(R.id.pay_weixin).performClick();
        AppRun.waitFor(WXPayEntryActivity.class, 15000);
        // Waits on both the store status and the bar, since the view updates only after the paid
        // result comes back.
        Trail.until(10000, () -> keep.status == BaseStore.PAID && detail.findViewById(R.id.rl_bottom).getVisibility() == View.GONE);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_bottom).getVisibility());
    }

    /** A tap on the list's footer, below the last order, opens no order. */
    @Test
    public void footerTapOpensNothing() throws Exception {
        SignUp user = Trail.member();
        placed("龙井茶山穿越", 120);
        IndexActivity world = Trail.world(user.index);
        ((ViewGroup) world.findViewById(R.id.rgTab)).getChildAt(2).performClick(); // 我的
        Trail.loaded();
        Trail.click(Trail.layout(world.findViewById(R.id.content_frame)), "订单");
        OutdoorOrderPageActivity orders = AppRun.waitFor(OutdoorOrderPageActivity.class, 3000);
        Trail.loaded();
        ListView rows = (ListView) Trail.page(orders, OutdoorOrderListFragment.class).getView().findViewById(android.R.id.list);
        Trail.waitText(rows, "￥120.0", 8000);
        // `getCount` includes the footer, so the last index is the footer's. For example, one
        // order gives a count of 2 and a last index of 1.
        int last = rows.getCount() - 1;
        // `getChildAt` takes an index among visible children, so the first visible position is
        // subtracted. With the list unscrolled, this is child 1 at position 1.
        rows.performItemClick(rows.getChildAt(last - rows.getFirstVisiblePosition()), last, 0);
        // A footer tap must start no activity.
        assertNull(shadowOf(orders).getNextStartedActivity());
    }
}

package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.shop.OrderDetailActivity;
import com.zenvolio.core.activity.shop.OrderListActivity;
import com.zenvolio.core.activity.shop.SelectPayTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 我的 → 待付款 → an order → its detail → 支付: 莲花 refused (none held), WeChat not installed →
 * back to the list; then the order is cancelled from its detail.
 */
public class OrderTest extends AppTest {

    @Test
    public void unpaidOrderPayAttemptsAndCancel() throws Exception {
        AppRun.signInAsGuest();
        ShopRun.signedIn();
        String oid = ShopRun.newOrder("1004", 2);
        // the Intent ProfileAdapter's 待付款 row builds
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("data", 0)).setup().get();
        ShopRun.waitText(list, "共2件商品 合计79.8元");
        ShopRun.tap(ShopRun.row((ViewGroup) list.findViewById(R.id.elv_order_list), "玻璃飘逸杯"));
        OrderDetailActivity detail = AppRun.waitFor(OrderDetailActivity.class, 5000);
        ShopRun.waitText(detail, "待付款");
        assertEquals("取消订单", ShopRun.text(detail, R.id.tv_first));

        ShopRun.tap(detail.findViewById(R.id.tv_second));   // 支付
        SelectPayTypeActivity pay = AppRun.waitFor(SelectPayTypeActivity.class, 5000);
        assertEquals("立即支付（79.8元）", ShopRun.text(pay, R.id.tv_pay));
        ShopRun.tap(pay.findViewById(R.id.ll_pay_lh));
        assertEquals("立即支付（79.8朵莲花）", ShopRun.text(pay, R.id.tv_pay));
        ShopRun.tap(pay.findViewById(R.id.tv_pay));
        ShopRun.pump(1000);   // the server refuses (858 莲花 wanted, none held): the screen stays
        assertTrue(!pay.isFinishing());
        ShopRun.tap(pay.findViewById(R.id.ll_pay_wechat));
        ShopRun.tap(pay.findViewById(R.id.tv_pay));
        AppRun.waitFor(OrderListActivity.class, 5000);
        assertTrue(pay.isFinishing());

        ShopRun.returnTo(detail);
        ShopRun.tap(detail.findViewById(R.id.tv_first));    // 取消订单
        ShopRun.waitToast("订单已取消");
        ShopRun.waitText(detail, "已关闭");
        assertEquals(4, ShopRun.mall("GET", "/v1/orders/buyer/" + oid + "/detail", null)
                .getAsJsonObject("data").get("status").getAsInt());
    }

    @Test
    public void tabTappedWhileTheNextPageLoadsListsItsOwnOrders() throws Exception {
        OrderListActivity list = twentyOneOrders();
        final ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.elv_order_list);
        final Object allTab = rows.getExpandableListAdapter();
        // 全部 asks for its next page, and 待付款 is tapped before that page is in
        dragAtTheEnd(rows);
        list.findViewById(R.id.tv_wait_pay).performClick();
        AppRun.until("待付款's first page", 8000, () -> rows.getExpandableListAdapter() != allTab);
        dragAtTheEnd(rows);
        AppRun.until("all 21 unpaid orders listed", 8000, () -> rows.getExpandableListAdapter().getGroupCount() == 21);
    }

    @Test
    public void nextPageThatFailedIsAskedForAgain() throws Exception {
        OrderListActivity list = twentyOneOrders();
        final ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.elv_order_list);
        // the session lapses while the next page is asked for: the server refuses it
        String token = AppApplication.getAccessToken();
        AppApplication.setAccessToken("lapsed");
        dragAtTheEnd(rows);
        ShopRun.pump(1000);
        AppApplication.setAccessToken(token);
        dragAtTheEnd(rows);
        AppRun.until("all 21 orders listed", 8000, () -> rows.getExpandableListAdapter().getGroupCount() == 21);
    }

    /** A new member's 21 unpaid orders on 全部 (the Intent ProfileAdapter's 全部订单 row builds), its first page in. */
    private static OrderListActivity twentyOneOrders() throws Exception {
        SignUp.newUser();
        for (int i = 0; i < 21; i++) {
            ShopRun.newOrder("1004", 1);
        }
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("data", -1)).setup().get();
        final ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.elv_order_list);
        AppRun.until("全部's first page", 8000, () -> rows.getExpandableListAdapter() != null
                && rows.getExpandableListAdapter().getGroupCount() == 20);
        return list;
    }

    /** The list scrolled to its end, then a slow drag there, lifted: the list reports it idle. */
    static void dragAtTheEnd(ExpandableListView rows) throws InterruptedException {
        rows.setSelection(rows.getCount() - 1);
        ShopRun.pump(100);
        long t = SystemClock.uptimeMillis();
        float x = rows.getWidth() / 2f;
        float y = rows.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 40, 0));
    }
}

package com.zenvolio.app3023.coreui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.shop.MerOrderListActivity;
import com.zenvolio.core.activity.shop.RefundOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** The shop's own account signs in: 待发货 → 发货 (carrier and number); 退款 → a refund → 确认退款. */
public class MerchantTest extends AppTest {

    @Test
    public void shopShipsAnOrderAndGrantsARefund() throws Exception {
        IndexActivity guest = AppRun.index();
        ShopRun.signedIn();
        // a guest bought two goods (paid); it asked back the money for one
        String toRefund = ShopRun.newOrder("3002", 1);
        ShopRun.paidByAlipay(toRefund);
        String toShip = ShopRun.newOrder("1002", 1);
        ShopRun.paidByAlipay(toShip);
        String item = ShopRun.mall("GET", "/v1/orders/buyer/" + toRefund + "/detail", null).getAsJsonObject("data")
                .getAsJsonArray("orderItemVOList").get(0).getAsJsonObject().get("id").getAsString();
        ShopRun.call("PUT", "mall", "/v1/orders/buyer/" + item + "/refund", "{\"refundReason\":\"不想要了\","
                + "\"refundRemark\":\"\",\"type\":1}", "application/json", com.zenvolio.app.app.AppApplication.getAccessToken());

        LoginActivity login = SignUp.loginFrom(guest);
        ((EditText) login.findViewById(R.id.usernameEdt)).setText("shop-service");
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("shop-service-pass");
        ShopRun.tap(login.findViewById(R.id.loginBtn));
        SignUp.home(10000);

        MerOrderListActivity orders = mine(1);   // 待发货, as 我的's shop row opens it
        ShopRun.waitText(orders, "白瓷对杯");
        ShopRun.tap(ShopRun.textView(orders.findViewById(R.id.elv_order_list), "发货"));   // the newest: 白瓷对杯
        Dialog ship = ShadowDialog.getLatestDialog();
        ((EditText) ship.findViewById(R.id.edit_logistic_name)).setText("中通快递");
        ((EditText) ship.findViewById(R.id.edit_logistic_code)).setText("ZT" + System.nanoTime());
        ShopRun.tap(ship.findViewById(R.id.tv_submit));
        ShopRun.waitToast("发货成功");
        JsonObject shipped = ShopRun.call("GET", "mall", "/v1/orders/business/" + toShip + "/detail", null, "",
                ShopRun.sellerToken()).getAsJsonObject("data");
        assertEquals(2, shipped.get("status").getAsInt());

        MerOrderListActivity refunds = mine(6);   // 退款
        ShopRun.waitText(refunds, "禅修入门");
        ShopRun.tap(ShopRun.row((RecyclerView) refunds.findViewById(R.id.rv_refund_list), "禅修入门"));
        RefundOrderDetailActivity refund = AppRun.waitFor(RefundOrderDetailActivity.class, 5000);
        ShopRun.waitText(refund, "退款原因：不想要了");
        ShopRun.tap(refund.findViewById(R.id.tv_confirm_refund));
        ShopRun.waitToast("退款成功");
        ShopRun.waitText(refund, "退款成功");
    }

    @Test
    public void tabTappedWhileTheNextPageLoadsListsItsOwnOrders() throws Exception {
        MerOrderListActivity orders = twentyOneToShip();
        final ExpandableListView rows = (ExpandableListView) orders.findViewById(R.id.elv_order_list);
        final Object waitingTab = rows.getExpandableListAdapter();
        // 待发货 asks for its next page, and 全部 is tapped before that page is in
        OrderTest.dragAtTheEnd(rows);
        orders.findViewById(R.id.tv_all).performClick();
        AppRun.until("全部's first page", 8000, () -> rows.getExpandableListAdapter() != waitingTab);
        OrderTest.dragAtTheEnd(rows);
        AppRun.until("全部's next page", 8000, () -> rows.getExpandableListAdapter().getGroupCount() > 20);
        // an order is shipped, and 退款 is tapped before the shipment's answer: 退款 keeps its list
        rows.setSelection(0);   // the newest, still to ship
        ShopRun.pump(100);
        ShopRun.tap(ShopRun.textView(rows, "发货"));
        Dialog ship = ShadowDialog.getLatestDialog();
        ((EditText) ship.findViewById(R.id.edit_logistic_name)).setText("中通快递");
        ((EditText) ship.findViewById(R.id.edit_logistic_code)).setText("ZT" + System.nanoTime());
        ship.findViewById(R.id.tv_submit).performClick();
        ShopRun.pump(0);   // one pass, so the next tap is taken; the answer is not handled yet
        orders.findViewById(R.id.tv_refund).performClick();
        ShopRun.waitToast("发货成功");
        ShopRun.pump(1000);
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void nextPageThatFailedIsAskedForAgain() throws Exception {
        MerOrderListActivity orders = twentyOneToShip();
        final ExpandableListView rows = (ExpandableListView) orders.findViewById(R.id.elv_order_list);
        // the session lapses while the next page is asked for: the server refuses it
        String token = AppApplication.getAccessToken();
        AppApplication.setAccessToken("lapsed");
        OrderTest.dragAtTheEnd(rows);
        ShopRun.pump(1000);
        AppApplication.setAccessToken(token);
        OrderTest.dragAtTheEnd(rows);
        AppRun.until("the next page", 8000, () -> rows.getExpandableListAdapter().getGroupCount() > 20);
    }

    /** 21 orders paid by a guest; the shop's account signs in and opens 待发货, its first page in. */
    private static MerOrderListActivity twentyOneToShip() throws Exception {
        IndexActivity guest = AppRun.index();
        ShopRun.signedIn();
        for (int i = 0; i < 21; i++) {
            ShopRun.paidByAlipay(ShopRun.newOrder("1004", 1));
        }
        LoginActivity login = SignUp.loginFrom(guest);
        ((EditText) login.findViewById(R.id.usernameEdt)).setText("shop-service");
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("shop-service-pass");
        ShopRun.tap(login.findViewById(R.id.loginBtn));
        SignUp.home(10000);

        MerOrderListActivity orders = mine(1);   // 待发货
        final ExpandableListView rows = (ExpandableListView) orders.findViewById(R.id.elv_order_list);
        AppRun.until("待发货's first page", 8000, () -> rows.getExpandableListAdapter() != null
                && rows.getExpandableListAdapter().getGroupCount() == 20);
        return orders;
    }

    /** The Intent ProfileAdapter's shop-order row builds ("data": the tab). */
    private static MerOrderListActivity mine(int tab) {
        return Robolectric.buildActivity(MerOrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MerOrderListActivity.class).putExtra("data", tab)).setup().get();
    }
}

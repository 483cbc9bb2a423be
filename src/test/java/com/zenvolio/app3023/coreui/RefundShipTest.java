/*
 * Tests order flows after payment, with server-side steps done over HTTP and shop actions sent
 * with the seller's token. In the refund test, the guest orders two of 3002 and pays, then asks
 * for a refund from the 待发货 detail, where an empty reason is refused. The refund is then seen in
 * the refund list, and granted by the shop, after which the detail shows it refunded. In the
 * shipping test, the shop marks the order shipped with a unique waybill. The 待收货 tab then shows
 * the trace, receipt is confirmed, and the server status must read 3, with a second confirmation
 * refused. orders builds the list screen for one tab.
 */
package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.shop.LogisticsActivity;
import com.zenvolio.core.activity.shop.OrderDetailActivity;
import com.zenvolio.core.activity.shop.OrderListActivity;
import com.zenvolio.core.activity.shop.OrderRefundActivity;
import com.zenvolio.core.activity.shop.RefundListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A paid order: refund asked from its detail, seen in 退款/售后; a shipped one: trace, receipt. */
public class RefundShipTest extends AppTest {

    @Test
    public void refundAskedThenListedThenGranted() throws Exception {
        AppRun.signInAsGuest();
        ShopRun.signedIn();
        String oid = ShopRun.newOrder("3002", 2);
        // Paying through the helper moves the order to 待发货, the tab opened below.
        ShopRun.paidByAlipay(oid);
        OrderListActivity list = orders(1);   // 待发货
        ShopRun.waitText(list, "禅修入门");
        ShopRun.tap(ShopRun.row((ViewGroup) list.findViewById(R.id.elv_order_list), "禅修入门"));
        OrderDetailActivity detail = AppRun.waitFor(OrderDetailActivity.class, 5000);
        ShopRun.waitText(detail, "申请退款");
        ShopRun.tap(detail.findViewById(R.id.tv_refund));
        OrderRefundActivity refund = AppRun.waitFor(OrderRefundActivity.class, 5000);
        assertEquals("退款金额：57.6元", ShopRun.text(refund, R.id.tv_refund_money));   // 2 × 28.8
        ShopRun.tap(refund.findViewById(R.id.tv_submit_refund));
        // With no reason filled in, submitting only shows this toast.
        ShopRun.waitToast("请填写退款原因");
        ((EditText) refund.findViewById(R.id.edit_tv_refund_reason)).setText("买重了");
        ((EditText) refund.findViewById(R.id.edit_tv_refund_remark)).setText("未拆封");
        ShopRun.tap(refund.findViewById(R.id.tv_submit_refund));
        ShopRun.waitToast("退款申请已提交");
        // A successful submission closes the refund screen.
        assertTrue(refund.isFinishing());
        // Returning to the detail screen lets it reload; the status must now read 退款中.
        ShopRun.returnTo(detail);
        ShopRun.waitText(detail, "退款中");

        // 我的 → 退款/售后 → the refund opens its order
        RefundListActivity refunds = Robolectric.buildActivity(RefundListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RefundListActivity.class)).setup().get();
        ShopRun.waitText(refunds, "禅修入门");
        // A row of the refund list, found by the good's name, opens the order it belongs to.
        ShopRun.tap(ShopRun.row((RecyclerView) refunds.findViewById(R.id.elv_refund_list), "禅修入门"));
        OrderDetailActivity ofRefund = AppRun.waitFor(OrderDetailActivity.class, 5000);
        ShopRun.waitText(ofRefund, "退款中");
        assertTrue(!ofRefund.isFinishing());

        // the shop grants it (on its own device): the order is refunded
        JsonObject mine = ShopRun.mall("GET", "/v1/orders/buyer/refundList?page=1&size=1", null)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        // Page 1 with size 1 takes the first refund entry. Matching its orderId to oid makes sure
        // the shop grants this refund and not another.
        assertEquals(oid, mine.get("orderId").getAsString());
        // The shop grants the refund by refundId, using the seller's token rather than the
        // buyer's.
        ShopRun.call("PUT", "mall", "/v1/alipay/" + mine.get("refundId").getAsString() + "/affirmRefund", "",
                "application/json", ShopRun.sellerToken());
        ShopRun.returnTo(ofRefund);
        // After the grant, the reloaded detail must show both 退款成功 and 已退款.
        ShopRun.waitText(ofRefund, "退款成功");
        ShopRun.waitText(ofRefund, "已退款");
    }

    @Test
    public void shippedOrderTraceAndReceipt() throws Exception {
        AppRun.signInAsGuest();
        ShopRun.signedIn();
        String oid = ShopRun.newOrder("2002", 1);
        ShopRun.paidByAlipay(oid);
        // A waybill from nanoTime is unique per run, so the trace text can only match this order's
        // shipment.
        String code = "SF" + System.nanoTime();
        ShopRun.call("PUT", "mall", "/v1/orders/business/" + oid + "/affirm?logisticsName=顺丰速运&logisticsCode="
                + code, "", "application/json", ShopRun.sellerToken());

        OrderListActivity list = orders(2);   // 待收货
        ShopRun.waitText(list, "沉香卧香");
        // The row holding 确认收货 is the order's footer; its second button is 查看物流 and its first is
        // 确认收货.
        View footer = ShopRun.row((ViewGroup) list.findViewById(R.id.elv_order_list), "确认收货");
        ShopRun.tap(footer.findViewById(R.id.tv_second));   // 查看物流
        LogisticsActivity trace = AppRun.waitFor(LogisticsActivity.class, 5000);
        ShopRun.waitText(trace, "【顺丰速运】卖家已发货，运单号" + code);

        ShopRun.tap(footer.findViewById(R.id.tv_first));    // 确认收货
        ShopRun.waitToast("已确认收货");
        // Confirmed receipt must move the server's order status to 3.
        assertEquals(3, ShopRun.mall("GET", "/v1/orders/buyer/" + oid + "/detail", null)
                .getAsJsonObject("data").get("status").getAsInt());
        // a second confirmation is refused
        assertEquals(400, ShopRun.mall("PUT", "/v1/orders/buyer/" + oid + "/cinfirm", "").get("code").getAsInt());
    }

    /** The Intent ProfileAdapter's order rows build ("data": the tab). */
    private static OrderListActivity orders(int tab) {
        // tab goes into the Intent's "data" extra. In this file, 1 opens 待发货 and 2 opens 待收货.
        return Robolectric.buildActivity(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderListActivity.class).putExtra("data", tab)).setup().get();
    }
}

/*
 * Runs a buy-now purchase from a goods page to payment. The web page's buyItNow bridge call opens
 * the order confirmation. A first submit with no address is refused. A new address is made through
 * two nested screens and handed back, and a redeemed coupon lowers the total. The placed order
 * then stays unpaid after an Alipay attempt and becomes paid after a WeChat attempt whose answer
 * the test fixes. The @After clears that WeChat answer so no later test in the same JVM inherits
 * it.
 */
package com.zenvolio.app3023.shopping;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app.module.shopping.activity.CreateOrderActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.module.shopping.activity.UsableCouponActivity;
import com.zenvolio.app.module.shopping.activity.address.AddressAddActivity;
import com.zenvolio.app.module.shopping.activity.address.ChooseAddressActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.app3023.wxapi.WXPayEntryActivity;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.stub.server.store.MallStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 立即购买 on a goods page: the order confirmation with an address chosen (a new one) and a
 * coupon, the order placed, Alipay answering unpaid, then WeChat (the test's own answer) paid.
 */
public class OrderConfirmTest extends MallTest {

    @After
    public void weChatGone() {
        // Undoes the answer set before the WeChat payment; without it a later test's WeChat
        // payment would succeed on its own.
        WXAPIFactory.answerForTest(null, null);
    }

    @Test
    public void buyNowWithAddressCouponAndPay() throws Exception {
        SignUp user = Mall.newUser();
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                GoodsDetailActivity.createIntent(user.index, 5004)).setup().get();
        // The role id is read from the open screen; the coupon exchange, the encoded goods id and
        // the store lookups all use it.
        long rid = Mall.rid(detail);
        // The coupon is redeemed for this role before buying, so the confirmation can show "1张可用"
        // at once.
        Mall.page("/shop/coupon/exchange", "rid=" + rid + "&code=NEW10");
        // The goods id sent to the page is the plain id encoded together with the role id, as the
        // page itself would send it.
        Mall.bridge((WebView) detail.findViewById(R.id.webView), "buyItNow",
                "{\"type\":1,\"num\":1,\"property\":{},\"goodsId\":\"" + GoodsIdCodec.encode(5004, rid) + "\"}");
        CreateOrderActivity create = Mall.started(detail, CreateOrderActivity.class);
        Mall.waitText(create, "紫砂西施壶");
        Mall.waitText(create, "1张可用");
        // Before any coupon the total is 480.00, that is 468 for the goods plus 12 carriage.
        Mall.waitText(create, "实付款：￥480.00");
        // no address yet: the order is not placed
        create.findViewById(R.id.submitTv).performClick();
        Mall.waitToast("请选择收货地址");
        // The refused submit must leave the store with no order for this role.
        assertTrue(Mall.store().ordersOf(rid).isEmpty());

        // the address panel: choose, a new one, saved and used
        Mall.layout(create);
        create.findViewById(R.id.addressPanel).performClick();
        ChooseAddressActivity choose = Mall.started(create, ChooseAddressActivity.class);
        choose.findViewById(R.id.addAddressPanel).performClick();
        AddressAddActivity add = Mall.started(choose, AddressAddActivity.class);
        Mall.fillAddress(add, "王五", "13700137000", "三里屯路十九号");
        add.findViewById(R.id.okBtn).performClick();
        Mall.waitToast("地址已保存");
        // Results are handed back innermost first (the add screen to the chooser, then the chooser
        // to the confirmation), so the chooser has the new address before the confirmation reads
        // it.
        Mall.answer(choose, add);
        Mall.answer(create, choose);
        Mall.waitText(create, "北京市市辖区朝阳区三里屯路十九号");

        // the coupon: 468 + 12 carriage - 10
        create.findViewById(R.id.couponPanel).performClick();
        UsableCouponActivity coupons = Mall.started(create, UsableCouponActivity.class);
        Mall.tapRow(coupons, (ListView) coupons.findViewById(R.id.listView), "新人券");
        Mall.answer(create, coupons);
        // 480.00 less the coupon's 10 gives 470.00.
        Mall.waitText(create, "实付款：￥470.00");

        create.findViewById(R.id.submitTv).performClick();
        // Gives the submit request 1.5 s to reach the store before its first order is read.
        AppRun.pump(1500);
        MallStore.Order order = Mall.store().ordersOf(rid).get(0);
        assertEquals(MallStore.UNPAID, order.status);
        assertEquals(470.0, order.total(), 0.001);
        assertEquals("王五", order.name);
        // Placing the order already sets RESULT_OK on the confirmation, before any payment.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // Alipay (its SDK answers unpaid here): the order stays unpaid
        ShadowToast.reset();
        Mall.tapDialogView(R.id.pay_ali);
        Mall.waitToast("支付失败");
        assertEquals(MallStore.UNPAID, order.status);
        // A failed payment keeps the screen open, which is what lets the submit button be pressed
        // again below.
        assertFalse(create.isFinishing());

        // WeChat, which the test lets answer "paid": the order is paid and the screen hands its id back
        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_OK, null);
        // Submitting again brings back the payment choice, this time answered with WeChat.
        create.findViewById(R.id.submitTv).performClick();
        Mall.tapDialogView(R.id.pay_weixin);
        AppRun.waitFor(WXPayEntryActivity.class, 10000);
        // The screen closes only after the paid answer has been handled, so the store's status is
        // checked after this wait.
        AppRun.until("the paid order's screen to close", 10000, create::isFinishing);
        assertEquals(MallStore.PAID, order.status);
        assertTrue(create.isFinishing());
        // The order id comes back as a string extra under "order_id".
        assertEquals(String.valueOf(order.id), shadowOf(create).getResultIntent().getStringExtra("order_id"));
    }
}

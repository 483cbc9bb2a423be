/*
 * Walks a new member's checkout of one shop item with coupons drawn beforehand through server
 * calls. The WeChat SDK factory is given a canned reply, so no real payment app is involved.
 * buyNow builds the state the tests share: it signs up a user, posts an address, draws each coupon
 * named, opens the mall, picks an item, taps buy-now and waits until the order screen shows the
 * address. One test picks a coupon in the dialog, pays, and checks the success screen and the
 * stored order. The other checks that the coupon dialog keeps just one box ticked.
 */
package com.zenvolio.app3023.coreui;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.app3023.wxapi.WXPayEntryActivity;
import com.zenvolio.core.activity.shop.OrderListActivity;
import com.zenvolio.core.activity.shop.OrderPaySucceedActivity;
import com.zenvolio.core.activity.shop.ProductDetailActivity;
import com.zenvolio.core.activity.shop.SubmitOrderActivity;
import com.zenvolio.stub.server.store.ShopStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A member's checkout: the coupon picked in its dialog, then WeChat (the test's own answer: paid)
 * → 支付成功 → the order list.
 */
public class WeChatPaidTest extends AppTest {

    /**
     * Runs after each test and clears the canned WeChat answer, so a later test does not inherit a
     * paid result.
     */
    @After
    public void weChatGone() {
        WXAPIFactory.answerForTest(null, null);
    }

    @Test
    public void couponPickedAndPaidByWeChat() throws Exception {
        SubmitOrderActivity submit = buyNow("202");
        // The coupon's discount already shows on the order screen before the dialog is opened.
        ShopRun.waitText(submit, "-5");

        ShopRun.tap(submit.findViewById(R.id.ll_discount));
        // The dialog opened by the tap above is the latest one Robolectric saw.
        Dialog coupons = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.rv_coupon);
        // Lets the coupon list lay out its rows before they are searched.
        ShopRun.pump(300);
        // With only coupon 202 drawn, the only row whose text contains "5" is that coupon.
        ShopRun.tap(ShopRun.row(list, "5"));
        // Picking a coupon closes the dialog by itself.
        assertEquals(false, coupons.isShowing());
        ShopRun.tap(submit.findViewById(R.id.ll_pay_wechat));
        assertEquals("应支付金额：42.0元", ShopRun.text(submit, R.id.tv_order_price));   // 42 + 5 postage - 5

        // Makes the next pay request come back as ERR_OK, which the app treats as paid.
        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_OK, null);
        ShopRun.tap(submit.findViewById(R.id.tv_submit_order));
        // The WeChat result screen appears first, and it then leads on to the success screen.
        AppRun.waitFor(WXPayEntryActivity.class, 10000);
        OrderPaySucceedActivity paid = AppRun.waitFor(OrderPaySucceedActivity.class, 5000);
        assertEquals("42.00元", ShopRun.text(paid, R.id.tv_sum_price));
        // Orders are read from the stub server's store, and the last order in the list is the one
        // just placed; its coupon id ties coupon 202 to it.
        List<ShopStore.Order> orders = ShopStore.of(CoreRun.store()).ordersOf(AppApplication.getUserId(), false);
        assertEquals("202", orders.get(orders.size() - 1).couponId);

        ShopRun.tap(paid.findViewById(R.id.tv_goto_order_list));
        AppRun.waitFor(OrderListActivity.class, 5000);
    }

    @Test
    public void oneCouponTickedAtATime() throws Exception {
        // With two coupons drawn, the order screen ticks the first by default.
        SubmitOrderActivity submit = buyNow("201", "202");
        ShopRun.waitText(submit, "满");   // the first coupon, ticked

        ShopRun.tap(submit.findViewById(R.id.ll_discount));
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_coupon);
        ShopRun.pump(300);
        // Children 0 and 1 are the rows of the two drawn coupons, in shown order.
        CheckBox first = (CheckBox) list.getChildAt(0).findViewById(R.id.cb_coupon_select);
        CheckBox second = (CheckBox) list.getChildAt(1).findViewById(R.id.cb_coupon_select);
        assertEquals(true, first.isChecked());
        ShopRun.tap(second);
        ShopRun.pump(300);
        // The boxes are looked up again after the tap. The check is that ticking the second one
        // unticked the first.
        assertEquals(false, ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_coupon_select)).isChecked());
        assertEquals(true, ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_coupon_select)).isChecked());
    }

    /** A new member with an address and the coupons drawn buys 茶经注释本 now: its order screen, scrolled to the end. */
    private static SubmitOrderActivity buyNow(String... coupons) throws Exception {
        // A fresh user, so coupons and orders from other tests never mix in.
        SignUp user = SignUp.newUser();
        // an address (the first is the default) and the coupons drawn, as the user's other screens leave them
        ShopRun.call("POST", "mall", "/v1/address", "{\"receiverName\":\"赵六\",\"mobile\":\"13600000000\","
                + "\"provinceId\":110000,\"cityId\":110100,\"areaId\":110105,\"address\":\"光华路2号\"}",
                "application/json", AppApplication.getAccessToken());
        for (String coupon : coupons) {
            // Each coupon id is drawn directly on the server with the user's token.
            ShopRun.mall("POST", "/v1/coupons/" + coupon + "/draw", "");
        }

        ShopRun.tap(((ViewGroup) user.index.findViewById(R.id.rgTab)).getChildAt(1));   // 发现 → 商城
        View header = null;
        // Polls for up to 10 s, pumping 100 ms each pass, until the first row of the shop list
        // holds the filter view, which marks the mall header as filled. The time limit is only
        // checked on a pass that found nothing.
        for (long end = System.currentTimeMillis() + 10000; header == null; ShopRun.pump(100)) {
            RecyclerView rv = (RecyclerView) user.index.findViewById(R.id.rv_shop_content);
            if (rv != null && rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.tv_filter) != null) {
                header = rv.getChildAt(0);
            } else if (System.currentTimeMillis() > end) {
                throw new AssertionError("the mall's header did not show");
            }
        }
        // Child 3 of the header's goods strip is the item this test buys.
        ShopRun.tap(((ViewGroup) header.findViewById(R.id.fbl_shop_goods)).getChildAt(3));  // 茶经注释本
        ProductDetailActivity detail = AppRun.waitFor(ProductDetailActivity.class, 5000);
        ShopRun.waitText(detail, "茶经注释本");
        ShopRun.tap(detail.findViewById(R.id.tv_buy_now));
        SubmitOrderActivity submit = AppRun.waitFor(SubmitOrderActivity.class, 5000);
        // The address text showing means the default address has loaded, so the order screen's
        // data is present.
        ShopRun.waitText(submit, "光华路2号");
        // Scrolls so the footer rows, such as the discount and payment choices, are laid out on
        // the small test screen.
        ShopRun.scrollToEnd((RecyclerView) submit.findViewById(R.id.rv_product));
        return submit;
    }
}

/*
 * Drives the top-up screen through both payment ways under Robolectric and checks how the app
 * handles each answer. chooseFirstOffer builds PayIntegralActivity, waits for its offer list, taps
 * the first offer and a payment way. orderDetailOpened then polls the application's started
 * intents for the order detail screen, and server() reaches AppRun's private static server to read
 * the order's status from its store. The WeChat answer set in one test is cleared by SdkRun after
 * each test.
 */
package com.zenvolio.app3023.sdk;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.wxapi.WXPayEntryActivity;
import com.zenvolio.stub.server.StubServer;
import com.zenvolio.stub.server.store.BaseStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying lotus (the profile's top-up screen) with Alipay and WeChat, up to the app's handling of the answer. */
public class PayTest extends SdkRun {


    @Test
    public void alipayAndWeChatAnswerUnpaid() throws Exception {
        IndexActivity index = AppRun.index();

        // Alipay: the payment is not made; the app opens the order, which the server holds unpaid
        PayIntegralActivity pay = chooseFirstOffer(index, R.id.pay_ali);
        pay.findViewById(R.id.okBtn).performClick();
        // Waits up to 15 s for the order detail intent; its "id" extra is the order looked up
        // below.
        Intent order = orderDetailOpened(15000);
        assertTrue(pay.isFinishing());
        // The id defaults to 0 when the extra is absent, so a missing id fails this lookup rather
        // than matching an order.
        assertEquals(BaseStore.UNPAID, BaseStore.of(server().store()).order(order.getLongExtra("id", 0)).status);

        // WeChat: not installed; the app says so and stays on the top-up screen
        pay = chooseFirstOffer(index, R.id.pay_weixin);
        // Cleared here so the toast awaited below can only come from this second tap.
        ShadowToast.reset();
        pay.findViewById(R.id.okBtn).performClick();
        AppRun.until("the toast saying WeChat is missing", 10000, () -> ShadowToast.showedToast("未安装微信"));
        assertTrue(ShadowToast.showedToast("未安装微信"));
        assertFalse(pay.isFinishing());
        // The progress overlay must be hidden again after the failure, not just stay as it was
        // before the tap.
        assertTrue(pay.findViewById(R.id.progressContainer).getVisibility() != View.VISIBLE);
        // The Alipay order intent was already consumed by orderDetailOpened, so any intent left
        // here came from the WeChat tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatPaidAnswerFinishesThePurchase() throws Exception {
        IndexActivity index = AppRun.index();
        PayIntegralActivity pay = chooseFirstOffer(index, R.id.pay_weixin);
        // the test's own answer: WeChat is there and the payment goes through
        WXAPIFactory.answerForTest(BaseResp.ErrCode.ERR_OK, null);
        pay.findViewById(R.id.okBtn).performClick();

        // The app's own WXPayEntryActivity receives the ERR_OK answer set above and shows the
        // success toast.
        WXPayEntryActivity entry = AppRun.waitFor(WXPayEntryActivity.class, 10000);
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertTrue(entry.isFinishing());
        // the top-up screen hands the bought count back and opens the order
        assertTrue(orderDetailOpened(5000).getLongExtra("id", 0) > 0);
        assertTrue(pay.isFinishing());
        // The bought count travels back to the caller in the result intent's "count" extra.
        assertEquals(PayIntegralActivity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(shadowOf(pay).getResultIntent().getLongExtra("count", 0) > 0);
    }

    /** The profile's top-up screen, as ProfileAdapter opens it, with its first offer and a payment way chosen. */
    private static PayIntegralActivity chooseFirstOffer(IndexActivity index, int way) throws Exception {
        PayIntegralActivity pay = Robolectric.buildActivity(PayIntegralActivity.class,
                new Intent(index, PayIntegralActivity.class)).setup().get();
        RecyclerView offers = (RecyclerView) pay.findViewById(R.id.recyclerView);
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s; if the list is still empty, position 0 has no holder
        // and the tap below fails the test.
        while (offers.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            AppRun.pump(50);
        }
        // A RecyclerView creates view holders only during layout, so a fixed 480 by 800 layout
        // gives position 0 a row to find.
        offers.measure(0, 0);
        offers.layout(0, 0, 480, 800);
        offers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootView).performClick();
        // way is the button id of the payment method, R.id.pay_ali or R.id.pay_weixin.
        pay.findViewById(way).performClick();
        return pay;
    }

    private static Intent orderDetailOpened(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            AppRun.pump(50);
            // Each call takes the next intent off the queue, so intents for other screens are
            // dropped while waiting.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && OutdoorOrderDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("the order was not opened");
    }

    private static StubServer server() throws Exception {
        // The field is static, hence f.get(null).
        Field f = AppRun.class.getDeclaredField("server");
        f.setAccessible(true);
        return (StubServer) f.get(null);
    }
}

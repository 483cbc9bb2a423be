/*
 * Checks the confirm screen for a paid outdoor sign-up, where points offset the fee at 100 points
 * per yuan. A fee the points only partly cover leaves an unpaid order at the reduced price, yet
 * the points are still spent. A fee the points cover fully is marked paid at once. signUpFee puts
 * a payable record into the store, and confirm opens the screen for that record's keys.
 */
package com.zenvolio.app3023.base;

import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.order.activity.OutdoorsOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OutdoorOrderTest extends BaseCase {

    /** What the server records when a sign-up needs paying (the keys its join reply hands on). */
    private static String signUpFee(BaseStore base, String title, double price) {
        BaseStore.Payable p = new BaseStore.Payable();
        // nanoTime keeps the keys distinct between the two fees created within one test.
        p.keys = "join-" + System.nanoTime();
        p.orderType = BaseStore.ACTIVITY;
        p.targetId = 4001;
        p.title = title;
        p.desc = "周六 08:00 集合";
        p.price = price;
        base.putPayable(p);
        return p.keys;
    }

    private static OutdoorsOrderConfirmActivity confirm(SignUp user, String keys) throws Exception {
        // what ActivityJoinActivity starts when the join reply says needPay
        OutdoorsOrderConfirmActivity.startForResult(user.index, BaseStore.ACTIVITY, keys, "", 112);
        OutdoorsOrderConfirmActivity confirm = AppRun.waitFor(OutdoorsOrderConfirmActivity.class, 3000);
        AppRun.pump(1500);
        return confirm;
    }

    @Test
    public void signUpFeeWithPointsThenFullyCoveredByPoints() throws Exception {
        SignUp user = SignUp.newUser();
        BaseStore base = BaseStore.of(Ui.store());
        BaseStore.Account account = base.account(AppApplication.getUserId());
        account.giveCoin = 600;

        OutdoorsOrderConfirmActivity confirm = confirm(user, signUpFee(base, "龙井山徒步", 120.0));
        assertEquals("龙井山徒步", ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        // 600 points are worth 6.00 yuan. With the switch on, 120.00 - 6.00 = 114.00 is left to
        // pay, and the account drops to 0 points even though the payment is cancelled.
        assertEquals("使用600积分兑换6.00元", ((TextView) confirm.findViewById(R.id.tvCoinDesc)).getText().toString());
        ((SwitchButton) confirm.findViewById(R.id.coinCancelTv)).setChecked(true);
        assertEquals("¥ 114.00", ((TextView) confirm.findViewById(R.id.tvNeedToPay)).getText().toString());
        confirm.findViewById(R.id.btnOrderConfirm).performClick();
        AppRun.waitFor(OutdoorOrderDetailActivity.class, 5000);
        assertEquals("支付失败", Ui.toast()); // the Alipay stand-in: cancelled
        BaseStore.Order first = base.ordersOf(AppApplication.getUserId()).get(0);
        assertEquals(BaseStore.UNPAID, first.status);
        assertEquals(114.0, first.payPrice, 0.001);
        assertEquals(0, account.giveCoin);

        // a fee the points cover wholly is paid at once, without a payment app
        account.giveCoin = 1000;
        // Traced: 1000 points against an 8.00 yuan fee use 800 points, which leaves ¥ 0.00 to pay
        // and 200 points in the account.
        confirm = confirm(user, signUpFee(base, "茶园半日游", 8.0));
        ((SwitchButton) confirm.findViewById(R.id.coinCancelTv)).setChecked(true);
        assertEquals("¥ 0.00", ((TextView) confirm.findViewById(R.id.tvNeedToPay)).getText().toString());
        confirm.findViewById(R.id.btnOrderConfirm).performClick();
        AppRun.waitFor(OutdoorOrderDetailActivity.class, 5000);
        assertEquals("支付成功", Ui.toast());
        // The second order is at index 1, after the unpaid order from the first fee.
        assertEquals(BaseStore.PAID, base.ordersOf(AppApplication.getUserId()).get(1).status);
        assertEquals(200, account.giveCoin);
    }
}

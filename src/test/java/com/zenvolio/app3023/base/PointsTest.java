/*
 * Covers two balances on a member's profile. Points (giveCoin) can be exchanged only in amounts
 * from 500 up to the total held. Lotus (rechargeCoin) can be withdrawn from 10000 upward at 0.015
 * yuan each and also set a per-role amount. Each test seeds the store's account directly, then
 * opens screens from the new member's home activity. After each step it checks both the screen and
 * the store.
 */
package com.zenvolio.app3023.base;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.base.integral.activity.SetCoinNumActivity;
import com.zenvolio.app.module.base.integral.activity.SignInActivity;
import com.zenvolio.app.module.base.integral.activity.WithdrawActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PointsTest extends BaseCase {

    /**
     * Types the amount and presses the dialog's button2; a refused amount leaves the same dialog
     * open, so it is reused for the next try.
     */
    private static void exchange(Dialog dialog, String num) {
        ((EditText) dialog.findViewById(R.id.input)).setText(num);
        dialog.findViewById(R.id.button2).performClick();
    }

    @Test
    public void pointsBalanceAndExchange() throws Exception {
        SignUp user = SignUp.newUser();
        BaseStore.Account account = BaseStore.of(Ui.store()).account(AppApplication.getUserId());
        account.giveCoin = 800; // points the member earned
        // the profile's 禅客积分 row
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent(user.index, SignInActivity.class)).setup().get();
        TextView total = (TextView) signIn.findViewById(R.id.integralNum);
        // Polls for up to 10 s until the screen shows the seeded 800.
        AppRun.until("the points held on the screen", 10000, () -> "800".equals(total.getText().toString()));
        assertEquals("800", total.getText().toString());

        signIn.findViewById(R.id.signInLl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Bounds traced: 300 is under the 500 minimum and 900 is over the 800 held. 600 passes and
        // leaves 800 - 600 = 200, both on screen and in the store.
        exchange(dialog, "300");
        assertEquals("兑换数量不能小于500", Ui.toast());
        exchange(dialog, "900");
        assertEquals("兑换数量不能大于总积分", Ui.toast());
        exchange(dialog, "600");
        AppRun.until("the exchange dialog to close", 10000, () -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("200", total.getText().toString());
        assertEquals(200, account.giveCoin);
    }

    @Test
    public void withdrawLotusAndSetThreshold() throws Exception {
        SignUp user = SignUp.newUser();
        User account = Ui.store().user(AppApplication.getUserId());
        account.rechargeCoin = 20000;
        PayIntegralActivity pay = LotusTest.openPay(user);
        pay.findViewById(R.id.tvWithdraw).performClick();
        WithdrawActivity withdraw = AppRun.waitFor(WithdrawActivity.class, 3000);
        // Polls for up to 10 s until the withdraw screen reports the seeded 20000.
        AppRun.until("the lotus held on the withdraw screen", 10000, () -> "当前莲花：20000朵".equals(((TextView) withdraw.findViewById(R.id.integralNum)).getText().toString()));
        assertEquals("当前莲花：20000朵", ((TextView) withdraw.findViewById(R.id.integralNum)).getText().toString());
        // Rate traced: 12000 × 0.015 = 180 yuan, while 9000 is refused for being below the 10000
        // minimum. The accepted request takes 12000 from 20000, which leaves 8000 and one
        // withdrawal record.
        assertEquals("提现比例:0.015", ((TextView) withdraw.findViewById(R.id.tvWithdraw)).getText().toString());
        ((EditText) withdraw.findViewById(R.id.nameEt)).setText("张三");
        ((EditText) withdraw.findViewById(R.id.phoneEt)).setText("13900001111");
        ((EditText) withdraw.findViewById(R.id.codeEt)).setText("alipay-13900001111");
        ((EditText) withdraw.findViewById(R.id.descTv)).setText("提现到支付宝");
        EditText num = (EditText) withdraw.findViewById(R.id.verifyEdt);
        num.setText("9000");
        withdraw.findViewById(R.id.submitBtn).performClick();
        assertEquals("兑换莲花数量最低10000", Ui.toast());
        num.setText("12000");
        assertEquals("180元", ((TextView) withdraw.findViewById(R.id.showRMB)).getText().toString());
        withdraw.findViewById(R.id.submitBtn).performClick();
        Ui.waitToast("申请提现成功，请等待审核", 5000);
        assertTrue(withdraw.isFinishing());
        assertEquals(8000, account.rechargeCoin);
        assertEquals(1, BaseStore.of(Ui.store()).account(account.id).withdrawals.size());

        // the profile's 设置莲花 row: the lotus a reader gives to see the member's posts
        SetCoinNumActivity set = Robolectric.buildActivity(SetCoinNumActivity.class, new Intent(user.index, SetCoinNumActivity.class)).setup().get();
        ((EditText) set.findViewById(R.id.etCoinNum)).setText("50");
        // The title bar's right text saves the amount, which the store keeps per role, keyed by
        // the current role's id.
        set.findViewById(R.id.rightTextView).performClick();
        AppRun.until("the lotus setting screen to close", 10000, set::isFinishing);
        assertTrue(set.isFinishing());
        long rid = AppApplication.getCurrentRole(3023).getId();
        assertEquals(Long.valueOf(50), BaseStore.of(Ui.store()).account(account.id).needCoin.get(rid));
    }
}

/*
 * Drives a member's VIP purchase end to end against the server's store. The balance is set on the
 * store's user record, and the purchase runs through the VIP screen and the plan screen it starts
 * for a result. The store is then checked for the charge and the membership. The plan screen's
 * result is handed back to the VIP screen by hand, and the member code screen opened afterwards is
 * checked against the store's member number.
 */
package com.zenvolio.app3023.base;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.integral.activity.MyVipCodeActivity;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.base.integral.activity.VipActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipTest extends BaseCase {

    @Test
    public void memberBuysVipWithLotusAndShowsMemberCode() throws Exception {
        SignUp user = SignUp.newUser();
        User account = Ui.store().user(AppApplication.getUserId());
        // The balance is written straight into the store's record, so the app reads it from the
        // server on its next request; 350 covers the 300 of one month but not the 800 of three.
        account.rechargeCoin = 350; // what the member holds: enough for one month (30 yuan = 300 lotus)
        // the profile's 会员 row
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, new Intent(user.index, VipActivity.class)).setup().get();
        AppRun.until("the not-yet-member's line", 10000, () -> "开通会员，开启VIP之旅".equals(((TextView) vip.findViewById(R.id.signature)).getText().toString()));
        assertEquals("开通会员，开启VIP之旅", ((TextView) vip.findViewById(R.id.signature)).getText().toString());

        vip.findViewById(R.id.buyBtn).performClick();
        // The buy button starts the plan screen for a result; its intent is taken from the shadow,
        // built into a real activity here, and reused below as the key for returning the result.
        Intent started = shadowOf(vip).getNextStartedActivityForResult().intent;
        PayIntegralActivity pay = Robolectric.buildActivity(PayIntegralActivity.class, started).setup().get();
        RecyclerView plans = (RecyclerView) pay.findViewById(R.id.recyclerView);
        AppRun.until("the three plans listed", 10000, () -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 3);
        assertEquals(3, plans.getAdapter().getItemCount());
        // three months cost 800 lotus: refused
        plans.getChildAt(1).findViewById(R.id.rootView).performClick();
        pay.findViewById(R.id.okBtn).performClick();
        Ui.waitToast("莲花不足，请先充值", 5000);
        assertTrue(!pay.isFinishing());
        // one month
        plans.getChildAt(0).findViewById(R.id.rootView).performClick();
        pay.findViewById(R.id.okBtn).performClick();
        AppRun.until("the paid screen to close", 10000, pay::isFinishing);
        assertTrue(pay.isFinishing());
        // 350 - 300 = 50 after the one month plan.
        assertEquals(50, account.rechargeCoin);
        assertTrue(BaseStore.of(Ui.store()).isVip(account.id));

        // The pay screen's result code and data go back to the VIP screen under the same intent,
        // which makes it reload and show the days left.
        shadowOf(vip).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        AppRun.until("the member's days left", 10000, () -> "会员到期还有:31".equals(((TextView) vip.findViewById(R.id.signature)).getText().toString()));
        assertEquals("会员到期还有:31", ((TextView) vip.findViewById(R.id.signature)).getText().toString());

        vip.findViewById(R.id.vipCodeClick).performClick();
        MyVipCodeActivity code = AppRun.waitFor(MyVipCodeActivity.class, 3000);
        ImageView qr = (ImageView) code.findViewById(R.id.qcIv);
        AppRun.until("the member code drawn", 10000, () -> qr.getTag() != null);
        assertNotNull(qr.getTag());
        // The code image's tag holds the JSON it encodes; only its type field is checked.
        assertTrue(qr.getTag().toString().contains("\"type\":4"));
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(BaseStore.of(Ui.store()).account(account.id).vipNo,
                ((TextView) code.findViewById(R.id.vipCode)).getText().toString());
    }
}

/*
 * Checks buying lotus from the purchase screen. A new member holding none picks the first of three
 * items and pays by Alipay, and the cancelled payment leaves an unpaid order with nothing
 * credited. Once the store marks that order paid, a reopened screen shows 60 lotus, and so does
 * the history list. openPay builds the screen from the home activity's context and lets it load
 * before it is used.
 */
package com.zenvolio.app3023.base;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;


import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.integral.activity.IntegralRecordActivity;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LotusTest extends BaseCase {

    /** The profile's 积分 row: new Intent(activity, PayIntegralActivity.class). */
    static PayIntegralActivity openPay(SignUp user) throws Exception {
        // Built with setup, so the activity is created, started and resumed before the pump lets
        // its requests answer.
        PayIntegralActivity pay = Robolectric.buildActivity(PayIntegralActivity.class,
                new Intent(user.index, PayIntegralActivity.class)).setup().get();
        AppRun.pump(1500);
        return pay;
    }

    @Test
    public void buyLotusCreatesUnpaidOrderUntilProviderConfirms() throws Exception {
        SignUp user = SignUp.newUser();
        long uid = AppApplication.getUserId();
        PayIntegralActivity pay = openPay(user);
        assertEquals("当前拥有莲花：0朵", ((TextView) pay.findViewById(R.id.integralNum)).getText().toString());
        RecyclerView items = (RecyclerView) pay.findViewById(R.id.recyclerView);
        assertEquals(3, items.getAdapter().getItemCount());
        // The first row costs 6.0; once paid it credits 60 lotus, the amount checked after
        // markPaid.
        items.getChildAt(0).findViewById(R.id.rootView).performClick();
        assertTrue(((TextView) pay.findViewById(R.id.pay_all)).getText().toString().contains("6.0"));
        pay.findViewById(R.id.pay_ali).performClick();
        pay.findViewById(R.id.okBtn).performClick();
        // the Alipay stand-in answers "cancelled": the unpaid order's detail opens
        AppRun.waitFor(OutdoorOrderDetailActivity.class, 5000);
        BaseStore base = BaseStore.of(Ui.store());
        List<BaseStore.Order> orders = base.ordersOf(uid);
        assertEquals(1, orders.size());
        assertEquals(BaseStore.UNPAID, orders.get(0).status);
        // rechargeCoin holds the lotus the screen reports, and it stays 0 while the only order is
        // unpaid.
        assertEquals(0, Ui.store().user(uid).rechargeCoin);

        // the provider's notice of payment: the lotus is credited
        base.markPaid(orders.get(0));
        // The screen is opened afresh so that the balance is loaded again after the store change.
        pay = openPay(user);
        assertEquals("当前拥有莲花：60朵", ((TextView) pay.findViewById(R.id.integralNum)).getText().toString());
        // the title bar's right text opens the history
        pay.findViewById(R.id.rightTextView).performClick();
        IntegralRecordActivity records = AppRun.waitFor(IntegralRecordActivity.class, 3000);
        // The history is pulled to refresh before its rows are read; if 60 is missing, the list's
        // dump is the failure message.
        Ui.pull(records.findViewById(R.id.recordListView));
        ListView list = (ListView) records.findViewById(android.R.id.list);
        assertTrue(AppRun.dump(list), AppRun.dump(list).contains("60"));
    }
}

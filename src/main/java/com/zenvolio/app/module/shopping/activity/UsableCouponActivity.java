/*
 * Lets the user pick one coupon from a list handed in by the caller and returns it as the activity
 * result. start puts the list under "list" and opens the screen for a result, and onCreate reads
 * it back and shows it through CouponAdapter2. A tap returns the tapped coupon under "coupons"
 * with RESULT_OK, which getCouponResult reads.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvolio.app.module.shopping.adapter.CouponAdapter2;
import com.zenvolio.app.network.restful.api.request.business.OrderSettleResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

import java.util.ArrayList;

public class UsableCouponActivity extends TitleBarActivity implements
        AdapterView.OnItemClickListener {

    private ArrayList<OrderSettleResponse.Coupons> coupons;

    /**
     * For the caller's onActivityResult; reads the key that onItemClick writes.
     */
    public static OrderSettleResponse.Coupons getCouponResult(Intent data) {
        return data.getParcelableExtra("coupons");
    }

    public static void start(Activity activity, int requestCode, ArrayList<OrderSettleResponse.Coupons> coupons) {
        Intent intent = new Intent(activity, UsableCouponActivity.class);
        intent.putParcelableArrayListExtra("list", coupons);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coupons = getIntent().getParcelableArrayListExtra("list");
        setContentView(R.layout.activity_available_coupon_list);
        setTitle2(getString(R.string.select_coupon));
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        CouponAdapter2 adapter = new CouponAdapter2(this, coupons);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so the position indexes coupons directly.
        OrderSettleResponse.Coupons item = coupons.get(position);
        Intent intent=new Intent();
        intent.putExtra("coupons", item);
        setResult(RESULT_OK, intent);
        finish();

    }
}

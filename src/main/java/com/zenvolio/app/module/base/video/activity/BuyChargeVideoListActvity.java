/*
 * Purchase-record screen that sets its layout and title, then keeps the list fragment placed in
 * the layout's content container.
 */
package com.zenvolio.app.module.base.video.activity;

import android.os.Bundle;

import com.zenvolio.app.module.base.video.fragment.BuyChargeVideoListFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class BuyChargeVideoListActvity extends TitleBarActivity{

    private BuyChargeVideoListFragment buyListFragment;

    private void findListFragment() {
        buyListFragment = (BuyChargeVideoListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_charge_video_list);
        setTitle2("购买记录");
        // Runs after setContentView because the fragment is found by that layout's content id; a
        // fragment of another type there makes the cast throw.
        findListFragment();
    }
}

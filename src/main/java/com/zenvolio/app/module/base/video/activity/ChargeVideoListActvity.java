/*
 * Video list screen that sets its layout and title, then keeps the ChargeVideoListFragment held in
 * the layout's content container.
 */
package com.zenvolio.app.module.base.video.activity;

import android.os.Bundle;

import com.zenvolio.app.module.base.video.fragment.ChargeVideoListFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class ChargeVideoListActvity extends TitleBarActivity{

    private ChargeVideoListFragment chargeListFragment;

    private void findListFragment() {
        chargeListFragment = (ChargeVideoListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_video_list);
        setTitle2("视频列表");
        // Must come after setContentView, since the lookup uses the content id of that layout; a
        // fragment of another type there makes the cast throw.
        findListFragment();
    }


}

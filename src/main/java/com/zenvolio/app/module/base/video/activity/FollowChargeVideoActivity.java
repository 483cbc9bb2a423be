/*
 * Followed-videos screen that sets its layout and title, then keeps the FollowChargeVideoFragment
 * placed in the content container.
 */
package com.zenvolio.app.module.base.video.activity;

import android.os.Bundle;

import com.zenvolio.app.module.base.video.fragment.FollowChargeVideoFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;

public class FollowChargeVideoActivity extends TitleBarActivity{

    private FollowChargeVideoFragment followListFragment;

    private void findListFragment() {
        followListFragment = (FollowChargeVideoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_charge_video_list);
        setTitle2("关注的视频");
        // Order matters: the content container belongs to the layout set just above, and the cast
        // throws if the container holds some other fragment type.
        findListFragment();
    }

}

/*
 * Lists live videos in a LiveVideoListFragment and turns the title bar's right icon into a publish
 * button. The button opens LiveRecorderActivity only when CommonUtils.hasPermission accepts the
 * current user's role for interestId with permission 4. Otherwise it shows a toast telling the
 * user to contact an administrator.
 */
package com.zenvolio.core.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.video.live.LiveRecorderActivity;
import com.zenvolio.core.video.player.LiveVideoListFragment;

public class LiveListActivity extends TitleBarActivity {

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // 4 is the permission required to publish a live video
        if (CommonUtils.hasPermission(BaseApplication.getCurrentUserRole(interestId), 4)) {
            Intent intent = new Intent(this, LiveRecorderActivity.class);
            startActivity(intent);
        } else {
            CommonUtils.showToast(this, "没有发布直播的权限，请联系管理员。");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("视频直播");
        setRightIconResource(ResourceIds.DrawableRes.appbar_publish_selector);
        final LiveVideoListFragment liveVideoListFragment = new LiveVideoListFragment();
        getSupportFragmentManager().beginTransaction().replace(ResourceIds.Id.contentLayout, liveVideoListFragment).commit();
        // commit() only schedules the transaction, so the fragment is called 300 ms later on this
        // thread's looper rather than straight away. The null Bundle is passed as is.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                liveVideoListFragment.onRestoreState((Bundle) null);
            }
        }, 300L);
    }

}

/*
 * Hosts a LiveVideoListFragment set to type 3 in content_layout under a fixed title. As the
 * fragments' callback, it calls each attached child: an ArticleListFragment gets onMessage(null),
 * and any other BaseFragment gets onRestoreState(null).
 */
package com.zenvolio.core.video.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.video.player.LiveVideoListFragment;

public class MyPublishVideoActivity extends TitleBarActivity implements BaseFragment.FragmentCallback {

    private LiveVideoListFragment publishFragment;

    private void initView() {
        setTitle2("我的发布");

        publishFragment = new LiveVideoListFragment();
        // The type is set before the fragment is added, so it is already in place when the
        // fragment attaches.
        publishFragment.setType(3);

        addFragment(publishFragment, ResourceIds.Id.content_layout, "content");
    }

    private void addFragment(Fragment fragment, int containerResId, String tag) {
        getSupportFragmentManager().beginTransaction().replace(containerResId, fragment, tag).commit();
    }

    @Override
    public void onChildAttached(BaseFragment f) {
        if (f instanceof ArticleListFragment) {
            ((ArticleListFragment) f).onMessage((String) null);
        } else {
            f.onRestoreState((Bundle) null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView so the content_layout container exists when the
        // committed transaction runs.
        setContentView(ResourceIds.LayoutRes.activity_my_publish_video);
        initView();
    }
}

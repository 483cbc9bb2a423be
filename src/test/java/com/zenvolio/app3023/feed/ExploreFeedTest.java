package com.zenvolio.app3023.feed;

import android.view.ViewGroup;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.view.tabstrip.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class ExploreFeedTest extends AppTest {

    @Test
    public void explore() throws Exception {
        Feeds.ossToServer();
        SignUp user = SignUp.newUser();
        IndexActivity index = user.index;
        ViewGroup tabs = (ViewGroup) index.findViewById(R.id.rgTab);
        tabs.getChildAt(1).performClick();
        AppRun.pump(1500);
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) index.findViewById(R.id.tabs);
        ViewGroup titles = (ViewGroup) strip.getChildAt(0);
        titles.getChildAt(titles.getChildCount() - 1).performClick();
        FeedListActivity list = AppRun.waitFor(FeedListActivity.class, 5000);
        PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        Feeds.pass(1000);
        Feeds.pullDown(lv);
        Feeds.pass(1000);
        list.findViewById(R.id.rightIcon).performClick();
        Feeds.pass(1000);
        android.view.View tl = list.findViewById(R.id.feedPublishTextLL);
        System.out.println("TAP " + tl.getWidth() + "x" + tl.getHeight() + " vis=" + tl.getVisibility() + " pv=" + list.findViewById(R.id.cv_feed).getVisibility()+ " ontouch=" );
        Feeds.tap(tl);
        FeedPublishActivity publish = AppRun.waitFor(FeedPublishActivity.class, 3000);
        android.content.Intent next = publish.getIntent();
        Feeds.pass(500);
        System.out.println("PUBLISH\n" + AppRun.dump(publish.getWindow().getDecorView()));
        EditText edit = (EditText) publish.findViewById(R.id.etText);
        edit.append("hello " + System.nanoTime());
        Feeds.pass(300);
        java.lang.reflect.Field fm = FeedPublishActivity.class.getDeclaredField("feedMode"); fm.setAccessible(true);
        System.out.println("MODE " + next + " extras=" + next.getExtras() + " " + fm.get(publish) + " from=" + next.getStringExtra("from") + " cls=" + publish.getClass());
        publish.findViewById(R.id.rightTextView).performClick();
        java.lang.reflect.Field pf = FeedPublishActivity.class.getDeclaredField("pendingFeed"); pf.setAccessible(true);
        System.out.println("PENDING " + pf.get(publish));
        Feeds.pass(2000);
        System.out.println("FINISHING " + publish.isFinishing() + " text=[" + edit.getText() + "] toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " enabled=" + publish.findViewById(R.id.rightTextView).isEnabled());
        shadowOf(list).receiveResult(next, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        Feeds.pass(2000);
        System.out.println("FEEDLIST\n" + AppRun.dump(list.getWindow().getDecorView()));
    }
}

/*
 * A Robolectric test of the 我的活动 screen, reached from the world screen's 我的 tab. Before opening
 * it, the test seeds the store with a paid sign-up to official activity 4004 and a meet-up
 * published by the current user. It then checks that each tab's row opens the right detail screen
 * with the right id extra.
 */
package com.zenvolio.app3023.outdoors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.outdoors.activity.JoinedActivitiesActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorsDetailActivity;
import com.zenvolio.app.module.outdoors.fragment.MyActivityFragment;
import com.zenvolio.app.module.outdoors.fragment.PublishedActivityFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.OutdoorsStore;
import com.zenvolio.stub.server.store.Role;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The profile's 我的活动: what the user signed up for and what the user published, each opening its page. */
public class MyActivitiesTest extends AppTest {

    /**
     * Takes the inner ListView that PullToRefreshListView wraps, and lays it out so its rows can
     * be found by text.
     */
    private static ListView rows(View page) {
        return Trail.layout(((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView());
    }

    /**
     * Both the joined entry and the published entry are created directly in the store, so only
     * listing and navigation are under test.
     */
    @Test
    public void joinedAndPublished() throws Exception {
        SignUp user = Trail.member();
        Role me = Trail.store().role(AppApplication.getUserRole(3100).getId());
        // The join is made under the user's role in the store, so the server lists it among the
        // user's sign-ups.
        OutdoorsStore.Join joined = Trail.outdoors().newJoin(OutdoorsStore.OFFICIAL, 4004, me); // signed up earlier
        joined.name = me.nickname;
        // Marked paid, so it counts as a finished sign-up.
        joined.paid = true;
        OutdoorsStore.Act mine = Trail.outdoors().newAct(OutdoorsStore.MATE, me);
        mine.info.addProperty("title", "我发起的夜骑" + System.nanoTime() % 10000);
        mine.info.addProperty("tags", "骑行");
        // The start time is set one day ahead, based on the current clock.
        mine.info.addProperty("startTime", System.currentTimeMillis() + OutdoorsStore.DAY_MS);
        IndexActivity world = Trail.world(user.index);
        ((ViewGroup) world.findViewById(R.id.rgTab)).getChildAt(2).performClick(); // 我的
        // Trail.run(1500) lets the tab's content settle before its rows are searched.
        Trail.run(1500);
        Trail.click(Trail.layout(world.findViewById(R.id.content_frame)), "我的活动");
        JoinedActivitiesActivity acts = AppRun.waitFor(JoinedActivitiesActivity.class, 3000);
        Trail.run(2000);

        // This row title must belong to activity 4004, as the id assertion that follows shows.
        Trail.item(rows(Trail.page(acts, MyActivityFragment.class).getView()), "天目山三日露营");
        EventInfoActivity event = AppRun.waitFor(EventInfoActivity.class, 3000);
        assertEquals(4004, event.getIntent().getLongExtra("id", 0));

        Trail.click(acts.findViewById(R.id.tabs), "发布的");
        Trail.run(1500);
        Trail.item(rows(Trail.page(acts, PublishedActivityFragment.class).getView()), mine.str("title"));
        OutdoorsDetailActivity page = AppRun.waitFor(OutdoorsDetailActivity.class, 3000);
        // The meet-up page gets its id as a string extra, while EventInfoActivity above gets a
        // long.
        assertEquals(String.valueOf(mine.id), page.getIntent().getStringExtra("id"));
    }
}

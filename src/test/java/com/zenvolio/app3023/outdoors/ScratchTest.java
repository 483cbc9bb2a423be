package com.zenvolio.app3023.outdoors;

import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.outdoors.fragment.EventListFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;

import org.junit.Test;

public class ScratchTest extends AppTest {

    @Test
    public void look() throws Exception {
        IndexActivity world = Trail.world(AppRun.index());
        Trail.tab(world, "活动");
        ListView rows = Trail.pulled(Trail.page(world, EventListFragment.class).getView());
        System.out.println("DUMP\n" + AppRun.dump(rows));
    }
}

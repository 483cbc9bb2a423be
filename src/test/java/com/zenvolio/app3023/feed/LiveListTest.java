package com.zenvolio.app3023.feed;

import android.view.ViewGroup;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;

import org.junit.Test;

public class LiveListTest extends AppTest {

    @Test
    public void discoverTabListsLiveRoomsWithTheirLectureFilter() throws Exception {
        IndexActivity index = AppRun.index();
        ((ViewGroup) index.findViewById(R.id.rgTab)).getChildAt(1).performClick();
        Feeds.pass(1500);
        // the first page of the guest's discover tab: LiveVideoListFragment (type 1)
        Feeds.waitText(index.getWindow().getDecorView(), "禅修入门", 5000);
        Feeds.waitText(index.getWindow().getDecorView(), "生活禅", 1000);
    }
}

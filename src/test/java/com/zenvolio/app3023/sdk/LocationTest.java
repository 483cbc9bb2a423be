package com.zenvolio.app3023.sdk;

import com.baidu.location.LocationClient;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The home screen locates through LocationHelper and keeps the location it is given. */
public class LocationTest extends SdkRun {


    @Test
    public void homeKeepsTheGivenLocationAndIgnoresNoFix() throws Exception {
        // no location given: the home screen gets no fix and keeps nothing
        IndexActivity index = AppRun.index();
        AppRun.pump(300);
        long rid = BaseApplication.getCurrentUserRole(3023L).getId();
        assertNull(PrefsUtil.getString3("location" + rid, null));
        assertEquals(0f, PrefsUtil.getFloat2("lat" + rid, 0f), 0f);

        // a location given: the next home screen keeps its city and coordinates
        LocationClient.setLocationForTest("31.2304,121.4737,上海市,黄浦区,289");
        Robolectric.buildActivity(IndexActivity.class, index.getIntent()).setup();
        AppRun.until("the located city stored", 10000, () -> "上海市".equals(PrefsUtil.getString3("location" + rid, null)));
        assertEquals("上海市", PrefsUtil.getString3("location" + rid, null));
        assertEquals(31.2304f, PrefsUtil.getFloat2("lat" + rid, 0f), 0.0001f);
        assertEquals(121.4737f, PrefsUtil.getFloat2("lng" + rid, 0f), 0.0001f);
    }

    @Test
    public void homeClosedBeforeAFixLocatesNoMore() throws Exception {
        IndexActivity index = AppRun.index();
        AppRun.pump(300);
        long rid = BaseApplication.getCurrentUserRole(3023L).getId();
        // a home screen closed before its location comes: the location goes to no one
        LocationClient.setLocationForTest("31.2304,121.4737,上海市,黄浦区,289");
        Robolectric.buildActivity(IndexActivity.class, index.getIntent()).create().destroy();
        AppRun.pump(300);
        assertNull(PrefsUtil.getString3("location" + rid, null));
    }
}

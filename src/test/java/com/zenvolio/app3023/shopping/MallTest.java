package com.zenvolio.app3023.shopping;

import android.app.Activity;

import com.zenvolio.app3023.AppTest;
import com.zenvolio.core.activity.BaseActivity2;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A new install, as AppTest, and a new process: Robolectric keeps one JVM's screens alive from a
 * test to the next, with their receivers and their requests in flight, so the screens a test
 * opened are destroyed when it ends (their requests cancelled) and any left by earlier tests
 * before it starts.
 */
public abstract class MallTest extends AppTest {

    @Before
    public void newProcess() throws Exception {
        endProcess();
    }

    @After
    public void endProcess() throws Exception {
        Field f = BaseActivity2.class.getDeclaredField("activities");
        f.setAccessible(true);
        for (Object a : new ArrayList<Object>((List<?>) f.get(null))) {
            Mall.destroy((Activity) a);
        }
        ((List<?>) f.get(null)).clear();
    }
}

package com.zenvolio.app3023;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each test starts like a new install, with the server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newInstall() throws Exception {
        AppRun.dropSessionCache();
        AppRun.server();
    }
}

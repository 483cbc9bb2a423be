package com.zenvolio.app3023.base;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;

import org.junit.After;

/** AppTest whose screens' requests still in flight land before the next test drops the session. */
public abstract class BaseCase extends AppTest {

    @After
    public void letRequestsLand() throws Exception {
        AppRun.pump(1500);
    }
}

package com.zenvolio.app3023.sdk;

import com.baidu.location.LocationClient;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.core.pay.WeixinShare;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

/**
 * Base of this package's tests. Like a new process, the app's WeixinShare singleton starts
 * anew (it keeps the WeChat api of an earlier test's application otherwise); the stand-ins'
 * test answers are taken back after each test.
 */
abstract class SdkRun extends AppTest {

    @Before
    public void newWeixinShare() throws Exception {
        Field instance = WeixinShare.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void standInAnswersAgain() {
        WXAPIFactory.answerForTest(null, null);
        LocationClient.setLocationForTest(null);
    }
}

package com.zenvolio.app3023.sdk;

import com.baidu.location.LocationClient;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvolio.app3023.AppTest;

import org.junit.After;

/**
 * Base of this package's tests: the stand-ins' test answers are taken back after each test.
 */
abstract class SdkRun extends AppTest {

    @After
    public void standInAnswersAgain() {
        WXAPIFactory.answerForTest(null, null);
        LocationClient.setLocationForTest(null);
    }
}

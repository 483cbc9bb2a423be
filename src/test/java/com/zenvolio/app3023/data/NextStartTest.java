/*
 * Checks that the configured server address survives a restart of the start path. The first launch
 * of ImageFlashActivity leads to IntroductionActivity and a signed-in current user. The test uses
 * that user's token in a friends request to show the server accepts it. It then drops the
 * in-memory session cache and launches again, expecting IndexActivity and the same token, role and
 * user id read back from storage.
 */
package com.zenvolio.app3023.data;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.start.ImageFlashActivity;
import com.zenvolio.app.activity.start.IntroductionActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start path on this layer: the first start signs in at the server the setting names; the next start reads it back. */
public class NextStartTest extends AppTest {

    @Test
    public void nextStartOpensHomeWithWhatTheFirstStartStored() throws Exception {
        // The server URL is built from the zenvolio.domain system property, falling back to
        // zenvolio.test:8023. It must match the app's Url constant, or every request below would
        // go elsewhere.
        assertEquals("http://api." + System.getProperty("zenvolio.domain", "zenvolio.test:8023"), Url.HEAD_SERVER_URL);
        Robolectric.buildActivity(ImageFlashActivity.class).setup();
        AppRun.waitFor(IntroductionActivity.class, 15000);
        // Reaching IntroductionActivity does not guarantee sign-in has finished. The loop pumps in
        // 50 ms steps for up to 15 seconds until a current user exists.
        long end = System.currentTimeMillis() + 15000;
        while (AppApplication.getCurrentUser() == null && System.currentTimeMillis() < end) {
            AppRun.pump(50);
        }
        String token = AppApplication.getAccessToken();
        long roleId = AppApplication.getCurrentUser().getId();
        // the server at the setting's address issued that token: it accepts it
        FriendsAllParam friends = new FriendsAllParam(token);
        friends.setApiRid(roleId);
        assertTrue(Net.<FriendsAllResponse>send(friends, roleId, true).response.isSuccess());

        // Clears the in-memory session, so the second start must restore the token and role from
        // what the first one persisted.
        AppRun.dropSessionCache();
        Robolectric.buildActivity(ImageFlashActivity.class).setup();
        AppRun.waitFor(IndexActivity.class, 15000);
        assertEquals(token, AppApplication.getAccessToken());
        assertEquals(roleId, AppApplication.getCurrentUser().getId());
        // The restored session is expected to carry user id 1.
        assertEquals(1L, AppApplication.getUserId().longValue());
    }
}

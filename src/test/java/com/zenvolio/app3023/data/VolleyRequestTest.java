/*
 * Exercises requests made through Volley, via Net.send, against the test server. The first test
 * signs in as a guest and sends a form POST that adds a remark. It then lets RemarksFetcher store
 * the remark list in the database and sends a templated GET for friends. The second test shows
 * that business refusals arrive through onResponse with error and sub codes, and that a toast
 * appears only when showError is true. The third shows that an HTTP 404 and a closed port reach
 * onErrorResponse as ServerError and NoConnectionError, each with its own toast.
 */
package com.zenvolio.app3023.data;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.zenvolio.app.activity.start.IntroductionActivity;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginResponse;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.contacts.sync.RemarksFetcher;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Volley path: ApiParam / AbstractParam requests, the flat envelope, the listeners' error handling. */
public class VolleyRequestTest extends AppTest {

    @Test
    public void formAndTemplatedRequestsReachTheServerAndAreParsed() throws Exception {
        IntroductionActivity intro = AppRun.signInAsGuest();
        UserRole role = AppApplication.getCurrentUser();
        // nanoTime makes the remark key unique, so the lookup below cannot match a remark left by
        // another run.
        String key = "k" + System.nanoTime();
        // POST form, built as RemarkActivity builds it
        ApiParam add = new ApiParam(AppApplication.getAccessToken());
        add.setUrl(Url.ADD_REMARK);
        add.putParam("uid", AppApplication.getUserId().longValue());
        add.putParam("rid", role.getId());
        add.putParam("type", 1);
        add.putParam("key", key);
        add.putParam("remark", "老王");
        Net.Reply<ApiResponse> added = Net.send(add, role.getId(), true);
        assertTrue(added.response.isSuccess());
        // On success the flat envelope carries the error code "0", as a string.
        assertEquals("0", added.response.getErrorCode());
        // the app's fetcher reads the list back (form POST, flat RemarksGetResponse) into the database
        RemarksFetcher.fetchRemarks(AppApplication.getUserId(), role.getId(), intro);
        // The fetcher has no completion callback here, so the test pumps for a fixed 1.5 seconds.
        // A slower server would make the lookup below miss.
        AppRun.pump(1500);
        // The lookup uses the same role id, type 1 and key that the add request sent.
        assertEquals("老王", RemarksHandler.getRemark2(role.getId(), 1, key));
        // GET with a "{rid}" template (AbstractParam), the token taken from the param
        FriendsAllParam friends = new FriendsAllParam(AppApplication.getAccessToken());
        friends.setApiRid(role.getId());
        Net.Reply<FriendsAllResponse> got = Net.send(friends, role.getId(), true);
        assertTrue(got.response.isSuccess());
        assertNotNull(got.response.getFriends());
    }

    @Test
    public void businessErrorsReachOnResponseAndTheListenerShowsThem() throws Exception {
        // Only the server is needed; no session is set up.
        AppRun.server();
        // a request without a token: refused with "4", the listener shows the server's message
        FriendsAllParam friends = new FriendsAllParam("");
        friends.setApiRid(1L);
        // Role id 0 is passed because no user is signed in. The empty token is what the server
        // refuses.
        Net.Reply<FriendsAllResponse> refused = Net.send(friends, 0, true);
        // A refusal by the server is still a parsed response, so error stays null.
        assertNull(refused.error);
        assertFalse(refused.response.isSuccess());
        assertEquals("4", refused.response.getErrorCode());
        // With showError true, the listener's toast text is the server's sub message.
        assertEquals(refused.response.getSubMsg(), ShadowToast.getTextOfLatestToast());
        // an unknown account, as LoginActivity sends it (showError false): subCode "5", no toast
        ShadowToast.reset();
        ApiParam login = new ApiParam("");
        login.setUrl(MallApiUrls.LOGIN_URL);
        login.setResponseClazz(RegisterV2LoginResponse.class);
        login.putParam("loginName", "nobody" + System.nanoTime());
        login.putParam("passWord", "x");
        // showError false suppresses the toast, even though the response carries a sub message.
        Net.Reply<RegisterV2LoginResponse> unknown = Net.send(login, 0, false);
        assertFalse(unknown.response.isSuccess());
        assertEquals("5", unknown.response.getSubCode());
        assertEquals("帐号不存在", unknown.response.getSubMsg());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedAndUnreachableRequestsReachTheErrorListener() throws Exception {
        AppRun.server();
        // Built without a token, so only the path decides the outcome.
        ApiParam missing = new ApiParam();
        missing.setUrl(Url.HEAD_SERVER_URL + "/v1/no/such/endpoint");
        Net.Reply<ApiResponse> notFound = Net.send(missing, 0, true);
        assertNull(notFound.response);
        assertTrue(notFound.error instanceof ServerError);
        // A non-2xx status comes back as ServerError. The raw status stays available on
        // networkResponse.
        assertEquals(404, notFound.error.networkResponse.statusCode);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Opening a socket on port 0 takes a free port. Closing it at once leaves that port with
        // nothing listening, so the connection attempt below fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiParam unreachable = new ApiParam();
        // The host is the real API host; only the port is the closed one.
        unreachable.setUrl("http://api." + Url.BASE_HOST + ":" + closedPort + "/v1/remarks/all");
        Net.Reply<ApiResponse> down = Net.send(unreachable, 0, true);
        // A refused connection becomes NoConnectionError, with a toast distinct from the 404 one.
        assertTrue(down.error instanceof NoConnectionError);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}

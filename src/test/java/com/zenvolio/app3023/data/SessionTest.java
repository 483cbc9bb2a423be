/*
 * Checks that session state written during sign-up outlives a process restart. SignUp.newUser
 * creates the session, and the test captures token, user id and current role.
 * AppRun.dropSessionCache then clears the in-memory copy, so every getter must reload from
 * storage. The restored token is then used on both network paths, Volley through Net.send and
 * Retrofit through Net.rx. Finally a null token is stored and survives another cache drop.
 */
package com.zenvolio.app3023.data;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.bean.GuideData;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.PendingStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Session state (token, user, roles, current role) the sign-up screens set, read back in a new process. */
public class SessionTest extends AppTest {

    @Test
    public void signedInSessionIsThereAfterARestartAndItsRequestsAreAccepted() throws Exception {
        SignUp user = SignUp.newUser();
        String token = AppApplication.getAccessToken();
        long uid = AppApplication.getUserId();
        UserRole role = AppApplication.getCurrentUser();

        // Simulates a new process. From here on, AppApplication's getters read persisted values
        // rather than the ones just set.
        AppRun.dropSessionCache();

        assertEquals(token, AppApplication.getAccessToken());
        assertEquals(uid, AppApplication.getUserId().longValue());
        assertFalse(PendingStore.isDefaultUser());
        // A fresh sign-up has exactly one role. The restored list must hold that one, with no
        // duplicates.
        assertEquals(1, AppApplication.getUserRoles().size());
        assertEquals(role.getId(), AppApplication.getCurrentUser().getId());
        assertEquals(user.nickname, AppApplication.getCurrentUser().getNickname());
        // The avatar lookup by interest id must resolve after the restart, not only the role
        // itself.
        assertNotNull(AppApplication.getAvatarByInterestId(role.getInterestId()));

        // the restored token is accepted (Volley) and the Retrofit interceptor finds the current role
        FriendsAllParam friends = new FriendsAllParam(AppApplication.getAccessToken());
        friends.setApiRid(role.getId());
        // The Volley request carries the restored token and role id. isSuccess shows the server
        // accepted both.
        assertTrue(Net.<FriendsAllResponse>send(friends, role.getId(), true).response.isSuccess());
        // The Retrofit client is built after the restart, so it sees only the restored current
        // role.
        Net.RxReply<GuideData> guide = Net.rx(new RetrofitManager().getDefaultClient(ProductService.class).queryGuide());
        assertNull(guide.error);
        assertEquals(200, guide.value.getCode());

        // signing out (a null token) holds for the next process too
        AppApplication.setAccessToken(null);
        AppRun.dropSessionCache();
        assertNull(AppApplication.getAccessToken());
    }
}

/*
 * Exercises requests made through Retrofit: ProductService clients come from
 * RetrofitManager.getDefaultClient, and their Observables are driven through Net.rx. Each reply is
 * read through the {code, message, data} envelope of GuideData. The first test queries the guide
 * as a signed-in guest. The second registers a fresh account through the login and register
 * screens, stops on the role-creation screen, and checks that the same query still returns code
 * 200.
 */
package com.zenvolio.app3023.data;

import android.widget.EditText;

import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app.module.base.account.activity.NoVerifyCodeRegisterActivity;
import com.zenvolio.core.bean.GuideData;
import com.zenvolio.core.network.http.utils.RetrofitManager;
import com.zenvolio.core.service.ProductService;
import com.zenvolio.core.util.PendingStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The Retrofit path: ProductService on the mall host of the setting, the {code, message, data} envelope. */
public class RetrofitRequestTest extends AppTest {

    @Test
    public void guideReplyOfTheMallHostIsParsed() throws Exception {
        // A session must exist before the client is built.
        AppRun.signInAsGuest();
        ProductService service = new RetrofitManager().getDefaultClient(ProductService.class);
        Net.RxReply<GuideData> reply = Net.rx(service.queryGuide());
        assertNull(reply.error);
        // Success here is read from the envelope fields, code 200 with message "success", not from
        // the HTTP status.
        assertEquals(200, reply.value.getCode());
        assertEquals("success", reply.value.getMessage());
        // no guide is published on this server
        assertNull(reply.value.getData());
    }

    /** Just registered, on the role screen (no role made yet): the mall's requests still get their reply. */
    @Test
    public void guideReplyReachesAUserWithoutARoleYet() throws Exception {
        // nanoTime makes the account unique per run. For n % 1000000000 = 42, the username is "13"
        // plus zero-padded "000000042", eleven digits in all. The password is "pw", then n %
        // 1000000 in base 36, then "x9".
        long n = System.nanoTime();
        LoginActivity login = SignUp.loginFromGuest();
        login.findViewById(R.id.registerTv).performClick();
        NoVerifyCodeRegisterActivity register = AppRun.waitFor(NoVerifyCodeRegisterActivity.class, 5000);
        ((EditText) register.findViewById(R.id.usernameEdt)).setText("13" + String.format("%09d", n % 1000000000L));
        ((EditText) register.findViewById(R.id.passwordEdt)).setText("pw" + Long.toString(n % 1000000L, 36) + "x9");
        register.findViewById(R.id.registerBtn).performClick();
        // Registration is expected to land on CreateRoleActivity, so no role exists yet when the
        // guide is queried.
        AppRun.waitFor(CreateRoleActivity.class, 10000);
        // The user is no longer the default guest, so the query runs for a registered account
        // without a role.
        assertFalse(PendingStore.isDefaultUser());

        Net.RxReply<GuideData> reply = Net.rx(new RetrofitManager().getDefaultClient(ProductService.class).queryGuide());
        assertNull(reply.error);
        assertEquals(200, reply.value.getCode());
    }
}

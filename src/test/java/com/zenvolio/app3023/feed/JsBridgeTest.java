/*
 * Checks the web page bridge end to end. An H5Activity is opened on an invite page and the
 * page-load event is fired by hand so the app installs its bridge. A bridge message in its JSON
 * form is then sent through the Java object the WebView registered. The reply is read back from
 * the last JavaScript the WebView's shadow evaluated; it must carry the callback id, the user's
 * nickname and the role id.
 */
package com.zenvolio.app3023.feed;

import android.content.Intent;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.jsbridge.MyBridgeWebView;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JsBridgeTest extends AppTest {

    @Test
    public void pageAsksTheAppForTheSignedInUser() throws Exception {
        SignUp user = SignUp.newUser();
        // The role id goes into the invite URL and must come back in the bridge's answer.
        long rid = AppApplication.getUserRole(3023L).getId();
        // the profile's invite item (ProfileAdapter, menu 27) opens the page in H5Activity
        user.index.startActivity(new Intent(user.index, H5Activity.class)
                .putExtra("url", "http://m.app.example/invite.html?invitecode=" + rid));
        H5Activity page = AppRun.waitFor(H5Activity.class, 3000);
        MyBridgeWebView web = (MyBridgeWebView) page.findViewById(R.id.webView);
        // the web engine has loaded the page (a device event): the bridge script goes in
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        // what the page's script does: WebViewJavascriptBridge.callHandler("getUserInfo", "", cb)
        Object bridge = shadowOf(web).getJavascriptInterface("__zenvolioBridge");
        // Looked up on the runtime class, since the bridge object's type is not known at compile
        // time.
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        // The callbackId ties the app's answer to this call, so the answer must echo it.
        send.invoke(bridge, "{\"handlerName\":\"getUserInfo\",\"data\":\"\",\"callbackId\":\"cb_1_1\"}");
        // Lets the handler's main-looper work run before the evaluated script is read.
        Feeds.pass(300);
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("cb_1_1"));
        assertTrue(answer, answer.contains(user.nickname));
        assertTrue(answer, answer.contains(String.valueOf(rid)));
    }
}

/*
 * One test walks from the guide's seller button to the shopkeeper sign-in, then to sign-up, and
 * opens the agreement page with the network switched off. The page must record its agreement URL
 * and show the error page. A reload while offline only toasts a network hint; once the network is
 * restored, reload loads the same URL and the error page goes after the page has finished. The
 * started helper builds each screen from the Intent its parent started for a result.
 */
package com.zenvolio.app3023.coreui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.zenvolio.app.module.shopping.activity.signin.GuideViewActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperLoginActivity;
import com.zenvolio.app.module.shopping.activity.signin.ShopKeeperRegisterActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.setting.HtmlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shopkeeper's sign-up (the guide of the shop build, as AppApplication.initContext opens it
 * there): its 协议 link opens the agreement page (HtmlActivity, type 3); offline it shows the
 * error page until the network is back.
 */
public class AgreementPageTest extends AppTest {

    @Test
    public void agreementPageOfflineThenReloaded() throws Exception {
        AppRun.signInAsGuest();
        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideViewActivity.class).putExtra("from", 3)).setup().get();
        guide.findViewById(R.id.seller_btn).performClick();
        ShopKeeperLoginActivity login = started(guide, ShopKeeperLoginActivity.class);
        login.findViewById(R.id.rightTextView).performClick();
        ShopKeeperRegisterActivity register = started(login, ShopKeeperRegisterActivity.class);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be put back later; the code allows for it being null.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network from here on, the page opens offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        register.findViewById(R.id.agreement).performClick();
        HtmlActivity page = AppRun.waitFor(HtmlActivity.class, 3000);
        assertEquals(register.getString(R.string.sample_app_role), ShopRun.text(page, R.id.titleTextView));
        WebView web = (WebView) page.findViewById(R.id.setting_web);
        // Robolectric records the URL rather than loading it; the prefix check leaves the appName
        // value free.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://m.app.example/app/page?pid=protocol&appName="));
        View error = page.findViewById(R.id.error_page);
        assertEquals(View.VISIBLE, error.getVisibility());
        ShopRun.tap(ShopRun.textView(error, "重新加载"));
        // Offline, a reload gives only the network toast.
        ShopRun.waitToast("请检查网络连接");

        // online again: reloaded, and once the page has loaded the error page goes
        shadowOf(cm).setActiveNetworkInfo(online != null ? online : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With the network back (the saved info, or a connected Wi-Fi one when none was saved),
        // reload must load the very same URL.
        ShopRun.tap(ShopRun.textView(error, "重新加载"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // No real page load happens, so onPageFinished is called by hand on the page's own client.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Pumps 1300 ms before the error page's visibility is read.
        ShopRun.pump(1300);
        assertEquals(View.GONE, error.getVisibility());
    }

    /** The screen the activity started for a result (as the sign-in screens start theirs). */
    private static <T extends Activity> T started(Activity from, Class<T> cls) throws InterruptedException {
        // Polls every 50 ms for up to 5 s. getNextStartedActivityForResult removes what it
        // returns, so an Intent for another class is dropped and the next one is examined. The
        // first match is built and set up as a real activity; otherwise an AssertionError names
        // the class.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ShopRun.pump(50)) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
            if (r != null && cls.getName().equals(r.intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(cls, r.intent).setup().get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }
}

/*
 * Checks the first start. Signing in through the guide leaves the guest session and its token in
 * the preferences while first_login stays true. Tapping the last guide page then opens home,
 * clears that flag and finishes the guide. lastPage jumps to the final page and picks the child
 * that listens for clicks.
 */
package com.zenvolio.app3023.shell;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.start.IntroductionActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.PrefsUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** First start: the guide pages sign in as the server's guest account; the last page opens home. */
public class IntroductionTest extends AppTest {

    /**
     * The pager keeps neighbouring pages as children too, so the page is chosen by its click
     * listener rather than by child index.
     */
    private static View lastPage(IntroductionActivity intro) throws Exception {
        ViewPager pager = (ViewPager) intro.findViewById(R.id.guide_pager);
        // false skips the smooth scroll, so the page is in place after one short pump.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppRun.pump(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no clickable guide page");
    }

    @Test
    public void guestSessionThenLastPageOpensHome() throws Exception {
        IntroductionActivity intro = AppRun.signInAsGuest();
        // the session holds the guest account (user 1) and its role of the app's interest 3023
        assertEquals(1L, (long) AppApplication.getUserId());
        assertEquals(3023L, AppApplication.getCurrentUser().getInterestId());
        // The stored guest login text must contain the session's current access token.
        assertTrue(PrefsUtil.getString3("login_guest", "").contains(AppApplication.getAccessToken()));
        assertTrue(PrefsUtil.getBoolean2("first_login", true));

        lastPage(intro).performClick();
        IndexActivity index = AppRun.waitFor(IndexActivity.class, 5000);
        // The default is true, so this passes only if the tap stored false explicitly.
        assertFalse(PrefsUtil.getBoolean2("first_login", true));
        assertTrue(intro.isFinishing());
        // Home opens on the app's own interest 3023, the guest's signed-in role.
        assertEquals(3023L, index.getInterestId2());
    }
}

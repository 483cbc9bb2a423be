package com.zenvolio.app3023.server;

import android.content.Intent;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TagsChooseActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.PendingStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The guest account of the first start: its role, leaving the sign-in screen, its tags. */
public class GuestTest extends AppTest {

    @Test
    public void guestHasARoleInTheAppsInterestAndCancelledSignInReturnsHome() throws Exception {
        LoginActivity login = SignUp.loginFromGuest();
        UserRole role = AppApplication.getCurrentUserRole(3023L);
        assertTrue(PendingStore.isDefaultUser());
        assertEquals(3023L, role.getInterestId());
        // LoginActivity dropped the token; its cancel signs in again from the saved guest reply
        assertTrue(AppApplication.getAccessToken() == null || AppApplication.getAccessToken().isEmpty());
        login.findViewById(R.id.canelTextView).performClick();
        IndexActivity index = AppRun.waitFor(IndexActivity.class, 5000);
        assertFalse(AppApplication.getAccessToken().isEmpty());
        assertEquals(role.getId(), AppApplication.getCurrentUserRole(3023L).getId());
        assertTrue(index.findViewById(R.id.rgTab) != null);
        // the home screen's first requests answered while this session lasts
        AppRun.pump(1500);
    }

    @Test
    public void tagsOfTheRoleShowTheInterestsTagGroups() throws Exception {
        IndexActivity index = AppRun.index();
        // as CreateRoleActivity and LoginFlow open it; the interest offers two tag groups
        TagsChooseActivity tags = Robolectric.buildActivity(TagsChooseActivity.class,
                new Intent(index, TagsChooseActivity.class)).setup().get();
        AppRun.pump(1500);
        assertFalse(tags.isFinishing());
        android.view.ViewGroup panel = (android.view.ViewGroup) tags.findViewById(R.id.interestPanel);
        // a title and two rows of three for each group
        assertEquals(6, panel.getChildCount());
        assertEquals("修行", ((android.widget.TextView) panel.getChildAt(0)).getText().toString());
        assertEquals("生活", ((android.widget.TextView) panel.getChildAt(3)).getText().toString());
    }
}

package com.zenvolio.app3023.coreui;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.app.activity.start.IntroductionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A note praised (as HomeAdapter's 赞 sends it): its likers list shows the praiser; another's none. */
public class LikersTest extends AppTest {

    @Test
    public void likersOfAPraisedNote() throws Exception {
        IntroductionActivity intro = AppRun.signInAsGuest();
        String keyPoint = "note_" + System.nanoTime() % 1000000;
        long rid = AppApplication.getCurrentUserRole(3023).getId();
        ShopRun.call("POST", "api", "/v1/comn/praise", "iid=3023&rid=" + rid + "&keyPoint=" + keyPoint
                + "&baseRoleId=" + rid, "application/x-www-form-urlencoded", AppApplication.getAccessToken());
        String name = AppApplication.getCurrentUserRole(3023).getNickname();

        CommonLikeActivity likers = Robolectric.buildActivity(CommonLikeActivity.class,
                CommonLikeActivity.newIntent(intro, keyPoint)).setup().get();
        ShopRun.waitText(likers, name);

        CommonLikeActivity none = Robolectric.buildActivity(CommonLikeActivity.class,
                CommonLikeActivity.newIntent(intro, keyPoint + "0")).setup().get();
        ShopRun.pump(1000);
        assertFalse(AppRun.dump(none.getWindow().getDecorView()).contains(name));
        assertTrue(!none.isFinishing());
    }
}

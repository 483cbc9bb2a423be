/*
 * Checks the likers screen and the fly animation shown from it. A new user praises a note key
 * through the praise route, and that note's likers list must show the user's nickname. A note key
 * with an extra "0" must not show it. The second test starts two fly animations at once and checks
 * that each adds one view to the root layout and that both are gone again within five seconds.
 */
package com.zenvolio.app3023.coreui;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.CommonLikeActivity;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.anim.FlyAnimator;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A note praised (as HomeAdapter's 赞 sends it, by a signed-up user): its likers list shows the praiser. */
public class LikersTest extends AppTest {

    @Test
    public void likersOfAPraisedNote() throws Exception {
        SignUp user = SignUp.newUser();
        // The key comes from the clock, so a new run praises a note no earlier run has praised.
        String keyPoint = "note_" + System.nanoTime() % 1000000;
        // The role is whichever is current after `SignUp.newUser`. It is sent as both the praising
        // role and the base role, signed with that session's token.
        long rid = AppApplication.getCurrentUserRole(3023).getId();
        ShopRun.call("POST", "api", "/v1/comn/praise", "iid=3023&rid=" + rid + "&keyPoint=" + keyPoint
                + "&baseRoleId=" + rid, "application/x-www-form-urlencoded", AppApplication.getAccessToken());

        CommonLikeActivity likers = Robolectric.buildActivity(CommonLikeActivity.class,
                CommonLikeActivity.newIntent(user.index, keyPoint)).setup().get();
        ShopRun.waitText(likers, user.nickname);

        // nobody praised another note
        CommonLikeActivity none = Robolectric.buildActivity(CommonLikeActivity.class,
                CommonLikeActivity.newIntent(user.index, keyPoint + "0")).setup().get();
        // A list that should stay empty has no text to wait for, so the test pumps for a fixed
        // second before checking.
        ShopRun.pump(1000);
        assertFalse(AppRun.dump(none.getWindow().getDecorView()).contains(user.nickname));
    }

    @Test
    public void secondFlyWhileTheFirstFliesLeavesNoIconBehind() throws Exception {
        SignUp user = SignUp.newUser();
        CommonLikeActivity likers = Robolectric.buildActivity(CommonLikeActivity.class,
                CommonLikeActivity.newIntent(user.index, "note_" + System.nanoTime() % 1000000)).setup().get();
        ShopRun.pump(300);
        ViewGroup root = likers.getRootLayout();
        // The root's child count is taken before any animation, and is the number the layout must
        // return to.
        int before = root.getChildCount();
        // a second world tag tapped while the first one's icon still flies to the title bar
        FlyAnimator flyAnimator = new FlyAnimator(likers);
        Drawable icon = likers.getResources().getDrawable(R.drawable.ic_video_record_time);
        // The two calls start from different y positions (300 and 360) with the same icon and
        // size, back to back, so the second starts while the first still flies.
        flyAnimator.fly(icon, new int[]{40, 300}, null, ScreenUtils.dp2px(20.0f));
        flyAnimator.fly(icon, new int[]{40, 360}, null, ScreenUtils.dp2px(20.0f));
        // Each call adds its own flying view straight away, so the count rises by exactly two.
        assertEquals(before + 2, root.getChildCount());
        // The animations finish on the main looper, so it is pumped in 100 ms steps until the
        // count is back or 5 seconds pass.
        for (long end = System.currentTimeMillis() + 5000; root.getChildCount() != before
                && System.currentTimeMillis() < end; ) {
            ShopRun.pump(100);
        }
        // Both flying views must have been removed, and neither may stay in the layout.
        assertEquals(before, root.getChildCount());
    }
}

/*
 * Exercises paid video albums from two sides. A guest finds albums on the outdoor world's 付费视频 tab
 * and opens one. A member spends lotus to unlock a lesson, follows and likes its album, and is
 * offered only a top-up for a lesson costing more than what is left. The member then sees the
 * followed album and the single bought lesson in the profile lists. Balances are seeded and
 * checked directly on the store's records.
 */
package com.zenvolio.app3023.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.integral.activity.PayIntegralActivity;
import com.zenvolio.app.module.base.video.activity.BuyChargeVideoListActvity;
import com.zenvolio.app.module.base.video.activity.ChargeVideoListActvity;
import com.zenvolio.app.module.base.video.activity.ChargeVideoPlayActivity;
import com.zenvolio.app.module.base.video.activity.FollowChargeVideoActivity;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.base.video.fragment.ChargeVideoListFragment2;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PaidVideoTest extends BaseCase {

    /**
     * Pulls the screen's video_list to refresh and returns its inner ListView; the view at that id
     * must be a PullToRefreshListView or the cast fails.
     */
    private static ListView list(android.app.Activity a) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.video_list);
        Ui.pull(ptr);
        return (ListView) ptr.getRefreshableView();
    }

    @Test
    public void guestOpensAlbumFromChannelTab() throws Exception {
        Store server = Ui.store();
        AppRun.signInAsGuest();
        // The guest's role is read before dropSessionCache, so that the finally block can restore
        // it as the guest's last used role even when an assertion fails.
        Role home = server.role(AppApplication.getCurrentUser().getId());
        AppRun.dropSessionCache();
        try {
            IndexActivity world = BnbTest.outdoorWorld();
            Ui.click(world.findViewById(R.id.tabs), "付费视频");
            // The album list belongs to the tab's fragment, so it is looked up through the
            // activity's fragment manager rather than by id on the activity.
            Fragment page = BnbTest.page(world.getSupportFragmentManager(), ChargeVideoListFragment2.class);
            PullToRefreshListView ptr = (PullToRefreshListView) page.getView().findViewById(R.id.video_list);
            Ui.pull(ptr);
            ListView albums = (ListView) ptr.getRefreshableView();
            Ui.row(albums, "晨间打坐");
            Ui.tapRow(albums, "茶道入门");
            ChargeVideoListActvity album = AppRun.waitFor(ChargeVideoListActvity.class, 3000);
            Ui.row(list(album), "第三课 品茶");
        } finally {
            server.guest().lastUsedRoleId = home.id;
        }
    }

    @Test
    public void unlockFollowAndBoughtList() throws Exception {
        SignUp user = SignUp.newUser();
        User account = Ui.store().user(AppApplication.getUserId());
        // Seeds 150 lotus: the unlock below costs 100.0, which leaves 50, less than the third
        // lesson costs.
        account.rechargeCoin = 150;
        // an album row opens its videos (ChargeVideoListFragment2 / FollowChargeVideoFragment)
        ChargeVideoListActvity album = Robolectric.buildActivity(ChargeVideoListActvity.class,
                new Intent(user.index, ChargeVideoListActvity.class).putExtra("id", 601L)).setup().get();
        ListView videos = list(album);
        Ui.row(videos, "第一课 识茶");
        Ui.tapRow(videos, "第二课 泡茶");
        ChargeVideoPlayActivity play = AppRun.waitFor(ChargeVideoPlayActivity.class, 3000);
        AppRun.pump(1500);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.dump(dialog), Ui.text(dialog, "观看视频需要100.0积分\n当前积分：150积分") != null);
        Ui.clickInDialog("解锁视频");
        // Polls for up to 10 s until the store lists lesson 6012 as bought; only then is the
        // balance of 150 - 100 = 50 checked.
        AppRun.until("the lesson bought on the server", 10000, () -> BaseStore.of(Ui.store()).bought(account.id).contains(6012L));
        assertEquals(50, account.rechargeCoin);
        assertTrue(BaseStore.of(Ui.store()).bought(account.id).contains(6012L));

        play.findViewById(R.id.followBt).performClick();
        AppRun.pump(1000);
        play.findViewById(R.id.ivDigg).performClick();
        AppRun.until("the like shown", 10000, () -> play.findViewById(R.id.ivDigg).isSelected());
        assertTrue(play.findViewById(R.id.ivDigg).isSelected());
        long rid = AppApplication.getCurrentRole(3023).getId();
        // The follow is stored under the current role's id and names album 601, the id the album
        // screen was opened with.
        assertTrue(BaseStore.of(Ui.store()).follows(rid).contains(601L));

        // the third lesson costs more than the 50 left: only a top-up is offered
        Ui.click(play.findViewById(R.id.videoListLl), "第三课 品茶");
        ChargeVideoPlayActivity third = AppRun.waitFor(ChargeVideoPlayActivity.class, 3000);
        AppRun.pump(1500);
        Ui.clickInDialog("积分充值");
        AppRun.waitFor(PayIntegralActivity.class, 3000);
        // Choosing the top-up opens the purchase screen without spending anything, so the balance
        // stays at 50.
        assertEquals(50, account.rechargeCoin);

        // the profile's 视频-关注 and 视频-购买 rows
        FollowChargeVideoActivity followed = Robolectric.buildActivity(FollowChargeVideoActivity.class,
                new Intent(user.index, FollowChargeVideoActivity.class)).setup().get();
        Ui.row(list(followed), "茶道入门");
        BuyChargeVideoListActvity boughtList = Robolectric.buildActivity(BuyChargeVideoListActvity.class,
                new Intent(user.index, BuyChargeVideoListActvity.class)).setup().get();
        ListView bought = list(boughtList);
        Ui.row(bought, "第二课 泡茶");
        // Rows are counted without the list's headers and footers, so exactly one lesson must have
        // been bought.
        assertEquals(1, bought.getAdapter().getCount() - bought.getHeaderViewsCount() - bought.getFooterViewsCount());
    }
}

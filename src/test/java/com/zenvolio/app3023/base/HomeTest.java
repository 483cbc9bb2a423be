/*
 * Checks the goods list on the home screen for a new user, and sharing in the 禅茶 world. goods()
 * reads names only from laid-out cells whose layout view is visible. The sales tab re-sorts the
 * list, and the praise switch updates the count and records the role in BaseStore. Sharing opens a
 * dialog, and a stored tab index beyond the section's tabs leaves the adapter with an empty sort
 * key. The second case shares a goods with a recommend text and checks that it is stored under the
 * 禅茶 role.
 */
package com.zenvolio.app3023.base;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter;
import com.zenvolio.app.module.base.homepage.fragment.HomeGoodsFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.outdoors.Trail;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.stub.server.store.BaseStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends BaseCase {

    /** The goods names the home list shows, in order (rows of goods cells). */
    private static List<String> goods(RecyclerView list) {
        List<String> names = new ArrayList<String>();
        // Only children the RecyclerView has laid out are read. Rows without goods_name add
        // nothing, and goods cells whose layout view is not VISIBLE are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.goods_name);
            if (name != null && list.getChildAt(i).findViewById(R.id.layout).getVisibility() == View.VISIBLE) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void homeSectionsSortTabsPraiseAndShare() throws Exception {
        SignUp user = SignUp.newUser();
        IndexActivity index = user.index;
        AppRun.pump(1500);
        RecyclerView list = (RecyclerView) index.findViewById(R.id.shop_list);
        // This finds the section's tab row by its 销量 text; its saleCount view is tapped below.
        View tabs = Ui.row(list, "销量");
        assertEquals("禅修入门", goods(list).get(0)); // newest first
        assertEquals("铜制香炉", goods(list).get(1));

        tabs.findViewById(R.id.saleCount).performClick();
        // The re-sorted list arrives asynchronously, so the first name is polled until it is
        // 玻璃公道杯.
        AppRun.until("the goods sorted by sales", 10000, () -> !goods(list).isEmpty() && "玻璃公道杯".equals(goods(list).get(0)));
        assertEquals("玻璃公道杯", goods(list).get(0)); // best sold first

        View cell = Ui.row(list, "玻璃公道杯");
        cell.findViewById(R.id.tvFavoriteSwitch).performClick();
        // The cell is looked up again inside the poll, because a rebind may put the goods in a
        // different row view.
        AppRun.until("the praise counted on the cell", 10000, () -> "31".equals(((TextView) Ui.row(list, "玻璃公道杯").findViewById(R.id.tvFavoriteSwitch)).getText().toString()));
        cell = Ui.row(list, "玻璃公道杯");
        assertEquals("31", ((TextView) cell.findViewById(R.id.tvFavoriteSwitch)).getText().toString());
        long rid = AppApplication.getCurrentRole(3023).getId();
        // praises("1", "5003") must contain the current role id of app 3023.
        assertTrue(BaseStore.of(Ui.store()).praises("1", "5003").contains(rid));

        cell.findViewById(R.id.share_goods).performClick();
        AppRun.pump(500);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a stored tab the section does not have (it has three) is bound with no sort key
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeGoodsFragment) {
                ((HomeGoodsFragment) f).selectTab(3);
            }
        }
        list.getAdapter().notifyDataSetChanged();
        AppRun.pump(500);
        assertNotNull(Ui.row(list, "销量"));
        // The tab row is still shown, but the adapter's sort key must be null or empty.
        assertTrue(TextUtils.isEmpty(((HomeAdapter) list.getAdapter()).getSortKey()));
    }

    /** In the 禅茶 world every role may recommend (role flag bit 0): a goods shared with a recommend text. */
    @Test
    public void shareWithRecommendText() throws Exception {
        // The user is put into the 禅茶 world. Its role is looked up with 3300 when the stored
        // recommendation is checked.
        SignUp user = Trail.member("禅茶", "禅茶一日营", 3300);
        IndexActivity world = Trail.world(user.index, "禅茶");
        AppRun.pump(1500);
        RecyclerView list = (RecyclerView) world.findViewById(R.id.shop_list);
        Ui.row(list, "禅修入门").findViewById(R.id.share_goods).performClick();
        AppRun.pump(500);
        Dialog words = ShadowDialog.getLatestDialog();
        ((EditText) words.findViewById(R.id.editText)).setText("入门第一本");
        words.findViewById(R.id.leftBtn).performClick(); // 确定
        AppRun.pump(1500);
        // The last recommendation stored for 5008 must carry the typed text and the current role
        // of 3300.
        List<BaseStore.Recommendation> kept = BaseStore.of(Ui.store()).recommendations(5008);
        assertEquals("入门第一本", kept.get(kept.size() - 1).content);
        assertEquals(AppApplication.getCurrentRole(3300).getId(), kept.get(kept.size() - 1).rid);
        assertFalse(words.isShowing());
        // Confirming closes the text dialog, and a newer dialog is then showing.
        assertTrue(ShadowDialog.getLatestDialog() != words && ShadowDialog.getLatestDialog().isShowing()); // the share panel
    }
}

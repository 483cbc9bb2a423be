/*
 * Drives a brand-new user through the shop profile of the 商城 world with Robolectric, using the
 * Mall and ShopWorld helpers for setup, waiting and row taps. One test follows 我要开店 through the
 * store application form to the server's list of applications. The other clears the user's avatar
 * on the server, renames the user from the profile and checks that the profile shows the new name.
 */
package com.zenvolio.app3023.shopping;

import android.view.View;
import android.widget.ListView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.shopping.activity.OpenStoreActivity;
import com.zenvolio.app.module.shopping.activity.signin.ApplyInviteActivity;
import com.zenvolio.app.module.shopping.fragment.ShoppingProfileFragment;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.contacts.activity.UserInfoEditActivity;
import com.zenvolio.core.view.dialog.EditTextDialog;
import com.zenvolio.stub.server.store.MallStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * A new user in the 商城 world (operateType 15): its 我的 tab is the shop profile, which offers a
 * user without a store 我要开店; that opens the store's entry, whose application reaches the shop.
 */
public class ShopProfileTest extends MallTest {

    @Test
    public void newUserAppliesForAStoreFromTheShopProfile() throws Exception {
        SignUp user = Mall.newUser();
        IndexActivity world = ShopWorld.enter(user.index);
        // The world entered must be interest 3200 (ShopWorld.IID); otherwise the profile checks
        // below would look at another world's 我的 tab.
        assertEquals(ShopWorld.IID, world.getInterestId2());
        View profile = ShopWorld.profile(world).getView();
        assertEquals("我要开店", ShopWorld.text(profile, R.id.tvStartStore).toString());
        // A user without a store sees neither the team row nor the QR row; ShopTeamTest checks the
        // same rows for a shopkeeper.
        assertEquals(View.GONE, profile.findViewById(R.id.tvMyTeam).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.tvQrCode).getVisibility());

        profile.findViewById(R.id.tvStartStore).performClick();
        OpenStoreActivity open = AppRun.waitFor(OpenStoreActivity.class, 5000);
        open.findViewById(R.id.applyBtn).performClick();
        ApplyInviteActivity apply = AppRun.waitFor(ApplyInviteActivity.class, 5000);
        ListView questions = (ListView) apply.findViewById(R.id.listview);
        // Each answer is picked by tapping the question list's row that holds that text.
        Mall.tapRow(apply, questions, "没有");
        Mall.tapRow(apply, questions, "1到3小时");
        Seller.type(apply, R.id.invite_name, user.nickname);
        // The account name goes into the phone field, and the last assert reads it back as the
        // application's mobile.
        Seller.type(apply, R.id.invite_phone, user.name);
        apply.findViewById(R.id.submit).performClick();
        Mall.waitToast("申请已提交，请等待审核");
        MallStore mall = Mall.store();
        // Only the newest application is checked, because the store may already hold applications
        // made by other tests.
        assertEquals(user.name, mall.applications.get(mall.applications.size() - 1).get("mobile").getAsString());
    }

    @Test
    public void userWithoutAvatarRenamesItselfFromTheShopProfile() throws Exception {
        SignUp user = Mall.newUser();
        IndexActivity world = ShopWorld.enter(user.index);
        // the server holds no avatar for the user's role in this world
        Mall.server().role(AppApplication.getUserRole(ShopWorld.IID).getId()).imgPath = null;
        // The profile is fetched after the avatar is cleared, so the name must still show and be
        // clickable without an avatar.
        View profile = ShopWorld.profile(world).getView();
        profile.findViewById(R.id.name).performClick();
        UserInfoEditActivity edit = Mall.started(world, UserInfoEditActivity.class);
        edit.findViewById(R.id.namePanel).performClick();
        // The rename dialog is taken as the latest dialog Robolectric recorded; it opens from
        // namePanel.
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("新店名");
        dialog.findViewById(R.id.button2).performClick();
        Mall.waitToast("昵称已修改");
        edit.onBackPressed();
        Mall.answer(world, edit);
        // This is the profile view taken before the edit, so the new name has to reach the same
        // view once the edit screen has closed.
        assertEquals("新店名", ShopWorld.text(profile, R.id.name).toString());
    }
}

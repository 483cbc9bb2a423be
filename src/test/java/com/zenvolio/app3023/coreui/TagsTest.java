package com.zenvolio.app3023.coreui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.LoginActivity;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.app3023.AppTest;
import com.zenvolio.app3023.R;
import com.zenvolio.app3023.server.SignUp;
import com.zenvolio.core.activity.TagsChooseActivity;
import com.zenvolio.core.activity.TagsEditActivity;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Interest tags: chosen when the app asks for them, then edited from 我的's 兴趣点. */
public class TagsTest extends AppTest {

    /** A member whose role has no tags signs in: LoginFlow opens the chooser before the home screen. */
    @Test
    public void memberWithoutTagsChoosesThemOnSignIn() throws Exception {
        String name = CoreRun.member();
        LoginActivity login = SignUp.loginFromGuest();
        ((EditText) login.findViewById(R.id.usernameEdt)).setText(name);
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("secret1");
        ShopRun.tap(login.findViewById(R.id.loginBtn));
        TagsChooseActivity choose = AppRun.waitFor(TagsChooseActivity.class, 15000);
        ShopRun.waitText(choose, "读书");
        assertEquals("开启您的会员之旅", ShopRun.text(choose, R.id.tvOpen));
        Role role = CoreRun.store().roleOf(AppApplication.getUserId(), 3023);

        // none picked: refused on the screen, nothing sent
        ShopRun.tap(choose.findViewById(R.id.tvOpen));
        ShopRun.waitToast("请选择至少一个标签");
        assertNull(role.tags);
        // back does not leave it
        choose.onBackPressed();
        assertFalse(choose.isFinishing());

        View panel = choose.findViewById(R.id.interestPanel);
        ShopRun.tap(ShopRun.textView(panel, "禅修"));
        ShopRun.tap(ShopRun.textView(panel, "读书"));
        ShopRun.tap(ShopRun.textView(panel, "禅修"));   // picked again: dropped
        ShopRun.tap(choose.findViewById(R.id.tvOpen));
        ShopRun.waitToast("标签添加成功");
        AppRun.waitFor(IndexActivity.class, 5000);
        assertEquals("读书", role.tags);
    }

    /** A new user's tag (picked when the sign-up asked) edited: one added, one removed, the last kept. */
    @Test
    public void ownTagsEditedFromTheProfile() throws Exception {
        SignUp user = SignUp.newUser();
        Store server = CoreRun.store();
        Role role = server.roleOf(AppApplication.getUserId(), 3023);
        assertEquals("禅修", role.tags);   // CreateRoleActivity opened the chooser: its first tag

        ShopRun.tap(((ViewGroup) user.index.findViewById(R.id.rgTab)).getChildAt(3));   // 我的
        RecyclerView grid = (RecyclerView) user.index.findViewById(R.id.profileRv);
        ShopRun.pump(1500);
        ShopRun.scrollToEnd(grid);
        ShopRun.tap(ShopRun.textView(grid, "兴趣点"));
        TagsEditActivity edit = AppRun.waitFor(TagsEditActivity.class, 5000);
        View mine = edit.findViewById(R.id.llMyTags);
        View offered = edit.findViewById(R.id.llCanChooseTags);
        ShopRun.waitText(edit, "园艺");
        assertEquals(null, ShopRun.textView(offered, "禅修"));

        ShopRun.tap(ShopRun.textView(offered, "读书"));
        AppRun.until("the tag added on the server", 10000, () -> "禅修,读书".equals(role.tags));
        assertEquals("禅修,读书", role.tags);
        remove(ShopRun.textView(mine, "禅修"));
        AppRun.until("the tag removed on the server", 10000, () -> "读书".equals(role.tags));
        assertEquals("读书", role.tags);
        TextView last = ShopRun.textView(mine, "读书");
        remove(last);
        ShopRun.waitToast("请至少保留一个标签");
        assertEquals("读书", role.tags);

        // another's tags, as the grid of that role's profile opens them: nothing chosen yet
        Role other = server.roleOf(Store.GUEST_UID, 3023);
        TagsEditActivity his = Robolectric.buildActivity(TagsEditActivity.class, new Intent(user.index,
                TagsEditActivity.class).putExtra("role_id", other.id).putExtra("role_sex", 1)).setup().get();
        ShopRun.waitText(his, "用户未选择兴趣点");
        assertEquals("他喜欢的", ShopRun.text(his, R.id.tvILike));
        assertNull(ShopRun.textView(his.getWindow().getDecorView(), "读书"));
    }

    /** A long press on the tag shows its delete mark; the mark tapped. */
    private static void remove(TextView tag) throws Exception {
        View slot = (View) tag.getParent();
        slot.performLongClick();
        ShopRun.tap(slot.findViewById(R.id.ivDelete));
        ShopRun.pump(800);
    }
}

/*
 * Shows a person's profile page by hosting one of two profile fragments, chosen by the current
 * interest's operate type, and lets the user edit a remark for that person. The launching intent
 * must carry role_id. onCreate passes it to the fragment with the system-role flag and an optional
 * from value. editRemark reveals the right title-bar text; clicking it opens RemarkActivity with
 * request code 100, and the returned remark is pushed to whichever fragment this activity holds.
 */
package com.zenvolio.app.module.contacts.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.fragment.ProfileFragment;
import com.zenvolio.app.module.shopping.fragment.ShoppingProfileFragment;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.activity.RemarkActivity;
import com.zenvolio.core.util.PendingStore;

/**
 * 个人主页
 */
public class PersonalProfileActivity extends TitleBarActivity {
    /**
     * Role shown on this page; set from the intent in onCreate, overwritten by editRemark, and
     * sent as a string to RemarkActivity.
     */
    private long roleId;
    private String remark;
    /**
     * At most one of these two fragment fields is set per instance and the other stays null, which
     * is why onActivityResult checks both.
     */
    private ShoppingProfileFragment shoppingFragment;
    private ProfileFragment profileFragment;

    /**
     * Switches the title bar's right slot to the text 修改备注 and remembers the role and current
     * remark that a click will hand to RemarkActivity.
     */
    public void editRemark(long roleId, String remark) {
        setRightTextOnly("修改备注");
        this.roleId = roleId;
        this.remark = remark;
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        startActivityForResult(
                RemarkActivity.createIntent(this, 1, roleId + "", remark), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the remark screen started in onRightIconClick are handled; a canceled
        // edit leaves the nickname unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String nickname = data.getStringExtra("result_new_remark");
            if (shoppingFragment != null) {
                shoppingFragment.updateNickname(nickname);
            }
            if (profileFragment != null) {
                profileFragment.updateNickname(nickname);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        resetTopViewColor();
        adjustForStatusBar();
        setLeftIconResource(R.drawable.appbar_back_white_selector);

        // When PendingStore.restartApp returns true the activity finishes at once, so the content,
        // role check and fragments below are never set up.
        if (PendingStore.restartApp(this)) {
            finish();
        } else {
            setContentView(R.layout.activity_personal_page);

            int from = getIntent().getIntExtra("from", 0);
            boolean isSystemRole = getIntent().getBooleanExtra("is_system_role", false);
            roleId = getIntent().getLongExtra("role_id", -1);
            // -1 is the default when role_id is missing, so a launch without it fails fast with an
            // exception.
            if (roleId == -1) {
                throw new IllegalArgumentException("please set role id.");
            }

            // On a fresh start a fragment is created and added. After recreation the fragment
            // manager has already restored the previous fragment into R.id.container, so it is
            // only looked up; adding a new one would stack a second fragment there.
            if (savedInstanceState == null) {
                Bundle arguments = new Bundle();
                arguments.putLong("roleId", roleId);
                arguments.putBoolean("wheat", isSystemRole);
                // from is forwarded only when nonzero, so the fragment sees no from key when the
                // intent lacked it.
                if (from != 0) {
                    arguments.putInt("from", from);
                }

                // Operate type 15 selects the shopping profile; any other type gets the general
                // profile.
                if (AppApplication.getUserRole(interestId).getInterest().getOperateType() == 15) {
                    shoppingFragment = new ShoppingProfileFragment();
                    shoppingFragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, shoppingFragment).commit();
                } else {
                    profileFragment = new ProfileFragment();
                    profileFragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, profileFragment).commit();
                }
            } else {
                Object restored = getSupportFragmentManager().findFragmentById(R.id.container);
                if (restored instanceof ShoppingProfileFragment) {
                    shoppingFragment = (ShoppingProfileFragment) restored;
                } else if (restored instanceof ProfileFragment) {
                    profileFragment = (ProfileFragment) restored;
                }
            }
        }
    }
}

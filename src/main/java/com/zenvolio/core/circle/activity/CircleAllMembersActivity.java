/*
 * Member list used to pick someone to mute, built on ClubMembersActivity, which supplies adapter,
 * listView, interestId and clubId. A tap first rejects the current user and members whose clubRole
 * is not greater than the caller's own. Any other member opens CircleMemberForbidTimeActivity with
 * request code 100. That screen's result carries a role id and a time. The matching loaded member,
 * serialized to JSON, goes back to this screen's caller together with the time.
 */
package com.zenvolio.core.circle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;

import java.util.List;

public class CircleAllMembersActivity extends ClubMembersActivity implements AdapterView.OnItemClickListener {
    /**
     * Read from the "current_club_role" extra, default -1. Smaller clubRole values rank higher in
     * the tap check.
     */
    private int currentClubRole;

    /**
     * Packs the extras that onCreate reads back. The interest id is stored as "channel_id".
     */
    public static Intent createIntent(Activity activity, long interestId, int currentRole) {
        Intent intent = new Intent(activity, CircleAllMembersActivity.class);
        intent.putExtra("channel_id", interestId);
        intent.putExtra("current_club_role", currentRole);
        return intent;
    }

    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // Both values default to -1 when the extra is absent, so a missing role id
                    // matches no member unless one has id -1.
                    final long forbiddenRoleId = data.getLongExtra("role_id", -1);
                    final long forbiddenTime = data.getLongExtra("extra_time", -1L);
                    List<ClubMember> members = adapter.getItems();
                    // The loop does not break after finish(). If several members share the role
                    // id, each one overwrites the result and the last wins. If none match, this
                    // screen stays open.
                    for (ClubMember member : members) {
                        if (member.getRole().getId() == forbiddenRoleId) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_time", forbiddenTime);
                            intent.putExtra("club_json", GsonUtil.toJson(member));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("成员禁言");
        currentClubRole = getIntent().getIntExtra("current_club_role", -1);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClubMember item = (ClubMember) parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        // A member is the current user when their role id equals the user's role for this
        // interest.
        if (item.getRole().getId() == BaseApplication.getCurrentUserRole(interestId).getId()) {
            CommonUtils.showToast(this, "不能对自己禁言");
        } else if (item.getClubRole() <= currentClubRole) {
            if (item.getClubRole() == 1) {
                CommonUtils.showToast(this, item.getRole().getNickname() + "是创建者，你没有权限对他禁言");
            } else if (item.getClubRole() == 2) {
                CommonUtils.showToast(this, item.getRole().getNickname() + "是管理员，你没有权限对他禁言");
            }
        } else {
            // Request code 100 is the value onActivityResult switches on.
            startActivityForResult(CircleMemberForbidTimeActivity.createIntent(this, clubId, item.getRole().getId()), 100);
        }
    }
}

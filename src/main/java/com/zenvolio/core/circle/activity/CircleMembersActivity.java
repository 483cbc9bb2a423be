/*
 * Shows a circle's member list with role section labels and per-row remove actions, extending the
 * shared member list screen for its list, adapter, members and clubId. The clubtype extra is the
 * list mode and decides which rows get a remove action. Lower role numbers rank higher, and
 * confirmRemoveMember applies the same ordering before building a confirm dialog. A confirmed
 * removal sends a request; on success the member leaves both the adapter and the members list, and
 * the new count becomes the activity result. Tapping a row opens that member's role page, and
 * clubtype 1 or 2 also shows an invite action.
 */
package com.zenvolio.core.circle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds.Dimens;
import com.zenvolio.core.ResourceIds.DrawableRes2;
import com.zenvolio.core.ResourceIds.Id;
import com.zenvolio.core.ResourceIds.LayoutRes;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.contacts.activity.ContactsChooseActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;
import com.zenvolio.core.network.restful.api.request.circle.ClubsMembersRemoveParam;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.List;

public class CircleMembersActivity extends ClubMembersActivity {

    /**
     * Stores the channel id, the list mode under clubtype, and a list of club ids; onCreate and
     * createAdapter read clubtype back with 0 as the default.
     */
    public static Intent createIntent(Activity activity, long channelId, int clubtype, ArrayList<Long> clubIds) {
        Intent intent = new Intent(activity, CircleMembersActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("clubtype", clubtype);
        intent.putExtra("club_id", clubIds);
        return intent;
    }

    /**
     * Overwritten in onCreate, where it only decides whether the invite action is shown.
     */
    private int clubType = 4;

    private ArrayList<Long> clubIds;

    /**
     * Holds the row's four child views; getViewHolder keeps it in the row's tag so recycled rows
     * skip the lookups.
     */
    private static class MemberViewHolder {
        TextView nameText;
        TextView kickText;
        ImageView avatarImage;
        TextView roleTypeText;

        public MemberViewHolder(View v) {
            nameText = (TextView) v.findViewById(Id.tvName);
            kickText = (TextView) v.findViewById(Id.kick_tv);
            avatarImage = (ImageView) v.findViewById(Id.ivAvatar);
            roleTypeText = (TextView) v.findViewById(Id.role_type_tv);
        }
    }

    /**
     * mode uses the club role numbering: 1 lets rows of roles 2 and 3 be removed, 2 only role 3,
     * and 3 and 4 none.
     */
    class MemberAdapter extends DataListAdapter<ClubMember> {
        private int mode;

        public MemberAdapter(Context context, List<ClubMember> list, int mode) {
            super(context, list);
            this.mode = mode;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.list_item_circle_member, null);
            }

            MemberViewHolder holder = getViewHolder(convertView);

            final ClubMember clubMember = getItem(position);
            final UserRole role = clubMember.getRole();

            holder.nameText.setText(role.getNickname());

            Glide.with(context).load(CommonUtils.getResizedImageUrl(role.getImgPath(), context.getResources().getDimensionPixelSize(Dimens.avatar_size_small),
                    context.getResources().getDimensionPixelSize(Dimens.avatar_size_small))).placeholder(DrawableRes2.placeholder_avatar120)
                    .bitmapTransform(new GlideCircleTransform(context)).into(holder.avatarImage);

            // Role 1 always gets a label, while roles 2 and 3 get one only on the first row of a
            // consecutive run. This acts as section headers when members arrive ordered by role;
            // for example roles [1, 2, 2, 3] label rows 0, 1 and 3. The else hides the label again
            // on recycled rows.
            if (clubMember.getClubRole() == 1) {
                holder.roleTypeText.setText("圈子创建者");
                holder.roleTypeText.setVisibility(View.VISIBLE);
            } else if (clubMember.getClubRole() == 2 && (position == 0 || getItem(position - 1).getClubRole() != 2)) {
                holder.roleTypeText.setText("圈子管理员");
                holder.roleTypeText.setVisibility(View.VISIBLE);
            } else if (clubMember.getClubRole() == 3 && (position == 0 || getItem(position - 1).getClubRole() != 3)) {
                holder.roleTypeText.setText("圈子成员");
                holder.roleTypeText.setVisibility(View.VISIBLE);
            } else {
                holder.roleTypeText.setVisibility(View.GONE);
            }

            // Shown by default with the listener attached; the mode switch below runs after this
            // and hides it where removal is not allowed.
            holder.kickText.setVisibility(View.VISIBLE);
            holder.kickText.setTag(clubMember);
            holder.kickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mode is passed as the operator's role, so confirmRemoveMember checks the
                    // rank again.
                    confirmRemoveMember(clubMember, mode);
                }
            });

            switch (mode) {
                case 1:// 创建者可以移出管理员和成员
                    switch (clubMember.getClubRole()) {
                        case 1:
                            holder.kickText.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.kickText.setVisibility(View.VISIBLE);
                            holder.kickText.setText("移出");
                            break;
                        case 3:
                            holder.kickText.setVisibility(View.VISIBLE);
                            holder.kickText.setText("移出");
                            break;
                    }
                    break;
                case 2:// 管理员只能移出成员
                    holder.kickText.setVisibility(View.GONE);
                    switch (clubMember.getClubRole()) {
                        case 1:
                            holder.kickText.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.kickText.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.kickText.setVisibility(View.VISIBLE);
                            holder.kickText.setText("移出");
                            break;
                    }
                    break;
                case 3:// 不可以移出
                    holder.kickText.setVisibility(View.GONE);
                    break;
                case 4:// 不可以移出
                    holder.kickText.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }
    }

    private MemberViewHolder getViewHolder(View v) {
        MemberViewHolder holder = (MemberViewHolder) v.getTag();
        if (holder == null) {
            holder = new MemberViewHolder(v);
            v.setTag(holder);
        }

        return holder;
    }

    /**
     * Removes the member from clubId on the server; a failed response and a transport error both
     * end in the same failure toast.
     */
    private void removeMember(ClubMember clubMember) {
        ClubsMembersRemoveParam request = new ClubsMembersRemoveParam(BaseApplication.getAccessToken());
        request.setApiCid(clubId);
        request.setApiRemoveRid(clubMember.getRole().getId());
        sendRequest(new ApiRequest(request, new MyResponseListener(this) {
            public void handleResponse(ApiResponse response) {
                super.onResponse(response);

                if (response.isSuccess()) {
                    CommonUtils.showToast(getApplicationContext(), "移出成功");
                    adapter.removeItem(clubMember);
                    // Besides the adapter, the members list is cleared of the entry with the same
                    // role id. The loop breaks right after removing, because continuing a for-each
                    // after remove would throw ConcurrentModificationException.
                    for (ClubMember member : members) {
                        if (member.getRole().getId() == clubMember.getRole().getId()) {
                            members.remove(member);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Sets the count as the result without finishing, so the caller gets it when
                    // the user leaves; each later removal overwrites it.
                    returnMemberCount();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "移出失败");
                }

            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiResponse) o);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                CommonUtils.showToast(getApplicationContext(), "移出失败");
            }
        }));
    }

    private void confirmRemoveMember(final ClubMember member, int operatorClubRole) {
        if (member == null) return;
        // The operator may only remove someone with a larger role number: operator 2 with member 3
        // continues, while operator 2 with member 2 returns silently.
        if (operatorClubRole >= member.getClubRole()) return;

        // The cancel button only dismisses; the confirm button starts the removal and then
        // dismisses.
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("确定将" + member.getRole().getNickname() + "移出圈子？");
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMember(member);
                dialog.dismiss();
            }
        });
    }

    private void returnMemberCount() {
        Intent intent = new Intent();
        intent.putExtra("members", members.size());
        setResult(RESULT_OK, intent);
    }

    @Override
    protected DataListAdapter<ClubMember> createAdapter() {
        // Reads clubtype straight from the intent rather than from the clubType field.
        int clubType = getIntent().getIntExtra("clubtype", 0);
        return new MemberAdapter(this, members, clubType);
    }

    @Override
    public void onRightIconClick() {//邀请
        // Passes from 104, the current clubId as apiCid, and the club id list received in the
        // launch intent.
        Intent intent = new Intent(this, ContactsChooseActivity.class);//邀请圈子成员
        intent.putExtra("from", 104);
        intent.putExtra("apiCid", clubId);
        intent.putExtra("club_id", clubIds);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2("成员");
        clubType = getIntent().getIntExtra("clubtype", 0);
        clubIds = (ArrayList<Long>) getIntent().getSerializableExtra("club_id");
        // Same clubtype values as the adapter modes whose rows can show a remove action.
        if (clubType == 1 || clubType == 2) {
            setRightTextOnly("邀请");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ClubMember clubMember = (ClubMember) adapterView.getAdapter().getItem(i);
                // Null items are ignored; otherwise the member's role id builds the intent for
                // that role's page.
                if (clubMember == null) {
                    return;
                }
                Intent intent = RoleIntentFactory.createRoleIntent(CircleMembersActivity.this, clubMember.getRole().getId());
                startActivity(intent);
            }
        });
    }
}

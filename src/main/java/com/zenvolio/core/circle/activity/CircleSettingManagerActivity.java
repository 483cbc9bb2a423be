/*
 * Lists a circle's managers and lets the user add or remove them, with at most 10 allowed.
 * onCreate builds the list with an add row in its footer, then loadManagers fetches the members
 * with club role value 2 into the managers list that backs ManagerAdapter. The footer opens
 * CircleNormalMembersActivity, and a member picked there (request code 100) is appended locally.
 * The title bar's right text switches edit mode, which shows a delete icon on each row and hides
 * the footer. A delete sends an update with club role value 3, and on success removes the member
 * and leaves edit mode. hintText shows the count through titleFormat after every change.
 */
package com.zenvolio.core.circle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.chat.ClubsMembersParam;
import com.zenvolio.core.network.restful.api.request.chat.ClubsMembersResponse;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;
import com.zenvolio.core.network.restful.api.request.circle.ClubMembersUpdateParam;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子设置管理员页面
 */
public class CircleSettingManagerActivity extends TitleBarActivity {
    private TextView hintText;
    private long channelId;
    private ManagerAdapter memberAdapter;
    private View footerView;
    /**
     * Read by getView to decide whether rows show their delete icon; only toggleEditMode changes
     * it.
     */
    private boolean editMode;
    /**
     * The %s is filled with managers.size(); for example, 3 managers gives "(3/10)".
     */
    private String titleFormat = "圈子管理员（%s/10）";

    /**
     * The only data source of ManagerAdapter; it is changed in the load, add and remove callbacks,
     * each followed by notifyDataSetChanged.
     */
    private List<ClubMember> managers = new ArrayList<>();

    /**
     * Create intent used to launch {@link com.zenvolio.core.circle.activity.CircleSettingManagerActivity}
     *
     * @param activity the activity
     * @param channelId the current circle id
     * @return Intent
     */
    public static Intent createIntent(Activity activity, long channelId) {
        Intent intent = new Intent(activity, CircleSettingManagerActivity.class);
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    /**
     * The holder is stored as the view's tag, so it is built only once per inflated row.
     */
    private ManagerViewHolder getViewHolder(View v) {
        ManagerViewHolder viewHolder = (ManagerViewHolder) v.getTag();
        if (viewHolder == null) {
            viewHolder = new ManagerViewHolder(v);
            v.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_circle_setting_manager);

        setTitle2("设置管理员");
        setRightTextOnly("编辑");

        // Falls back to -1 when the extra is missing.
        channelId = getIntent().getLongExtra("channel_id", -1L);

        hintText = (TextView) findViewById(ResourceIds.Id.hint);

        // The footer's foot_view is the add row; onClick handles it, and edit mode hides it.
        footerView = View.inflate(this, ResourceIds.LayoutRes.footer_circle_manager, null);
        footerView.findViewById(ResourceIds.Id.foot_view).setOnClickListener(this);

        ListView listView = (ListView) findViewById(ResourceIds.Id.club_manager_list);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);

        memberAdapter = new ManagerAdapter();
        listView.setAdapter(memberAdapter);
        loadManagers();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.Id.foot_view) {
            // The limit is checked against the local list, which also counts members added in this
            // session.
            if (managers.size() >= 10) {
                CommonUtils.showToast(this, "最多只能添加10个管理员");
            } else {
                // The picker is opened with value 3, and its result arrives in onActivityResult
                // under request code 100.
                Intent intent = CircleNormalMembersActivity.createIntent(this, channelId, 3);
                startActivityForResult(intent, 100);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // Here the "club_role" extra holds the member as JSON, not a number.
                    String memberJson = data.getStringExtra("club_role");
                    ClubMember member = GsonUtil.fromJson(memberJson, ClubMember.class);
                    // The member is appended as is, with no duplicate check and no request sent
                    // from this screen.
                    managers.add(member);
                    memberAdapter.notifyDataSetChanged();
                    hintText.setText(String.format(titleFormat, String.valueOf(managers.size())));
                }
                break;
        }
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        toggleEditMode();
    }

    // switches between edit mode and normal mode
    private void toggleEditMode() {
        // The mode is chosen from the right-hand label rather than from editMode; both are flipped
        // together, so they stay in step.
        if ("编辑".equals(getRightTextView().getText())) {
            setRightTextOnly("完成");
            editMode = true;
            // The add row is hidden in edit mode, so members cannot be added while deleting.
            footerView.findViewById(ResourceIds.Id.foot_view).setVisibility(View.GONE);
        } else {
            setRightTextOnly("编辑");
            editMode = false;
            footerView.findViewById(ResourceIds.Id.foot_view).setVisibility(View.VISIBLE);
        }
        // Rebinds the rows so their delete icons appear or disappear.
        memberAdapter.notifyDataSetChanged();
    }

    private void removeManager(final ClubMember member) {
        ClubMembersUpdateParam param = new ClubMembersUpdateParam(BaseApplication.getAccessToken());
        param.setApiCid(channelId);
        // The member is updated to club role value 3, and on success they are dropped from the
        // local list.
        param.setApiClubRole(3);
        param.setApiModifyRid(member.getRole().getId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse clubsUpdateResponse) {
                super.onResponse(clubsUpdateResponse);
                // The response is null-checked; a null or unsuccessful reply only shows the
                // failure toast.
                if (clubsUpdateResponse != null && clubsUpdateResponse.isSuccess()) {
                    // List.remove(Object) removes the first element that matches by equals.
                    managers.remove(member);
                    memberAdapter.notifyDataSetChanged();
                    hintText.setText(String.format(titleFormat, String.valueOf(managers.size())));
                    // Leaves edit mode only if it is still on; it may have been left already
                    // before this response arrived.
                    if (editMode) {
                        toggleEditMode();
                    }
                } else {
                    CommonUtils.showToast(CircleSettingManagerActivity.this, "删除失败");
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(request);
    }

    static class ManagerViewHolder {
        ImageView deleteView;
        ImageView avatarView;
        TextView nameText;

        public ManagerViewHolder(View v) {
            nameText = (TextView) v.findViewById(ResourceIds.Id.tvName);
            avatarView = (ImageView) v.findViewById(ResourceIds.Id.ivAvatar);
            deleteView = (ImageView) v.findViewById(ResourceIds.Id.iv_delete);
        }
    }

    private class ManagerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return managers.size();
        }

        @Override
        public Object getItem(int i) {
            return managers.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(CircleSettingManagerActivity.this, ResourceIds.LayoutRes.list_item_circle_manager, null);
            }
            final ManagerViewHolder holder = getViewHolder(view);
            final ClubMember member = (ClubMember) getItem(i);
            holder.nameText.setText(member.getRole().getNickname());
            Glide.with(CircleSettingManagerActivity.this)
                    .load(CommonUtils.getThumbnailUrl(member.getRole().getImgPath(),
                            getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_small),
                            getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_small)))
                    .placeholder(ResourceIds.DrawableRes2.placeholder_avatar120)
                    .transform(new Transformation[]{new GlideCircleTransform(CircleSettingManagerActivity.this)})
                    .into(holder.avatarView);

            if (editMode) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, so a recycled row deletes the member at its
            // current position.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // call the service
                    removeManager(member);
                }
            });
            return view;
        }
    }


    private void loadManagers() {
        ClubsMembersParam param = new ClubsMembersParam(BaseApplication.getAccessToken());
        param.setApiCid(channelId);
        // Requests members with club role value 2 from timestamp 0, with Integer.MAX_VALUE as the
        // count so that all of them come in one page.
        param.setApiClubRole(2);
        param.setApiQueryTimestamp(0L);
        param.setApiNumber(Integer.MAX_VALUE);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ClubsMembersResponse>(this) {
            @Override
            public void onResponse(ClubsMembersResponse clubsMembersResponse) {
                super.onResponse(clubsMembersResponse);
                if (clubsMembersResponse.isSuccess()) {
                    // Clearing before addAll makes a reload replace the list instead of adding to
                    // it; an unsuccessful reply leaves the list unchanged and shows no message.
                    managers.clear();
                    managers.addAll(clubsMembersResponse.getMembers());
                    memberAdapter.notifyDataSetChanged();
                    hintText.setText(String.format(titleFormat, String.valueOf(managers.size())));
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(request);

    }
}

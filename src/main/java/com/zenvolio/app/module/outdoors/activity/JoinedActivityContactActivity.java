/*
 * Lets the user cancel registrations for an activity. onCreate reads the ActivityInfo from the
 * "obj" extra and hides the content. It then loads the registered members for the role of the
 * activity's iid, and the content appears only on a successful response. Tapping a row toggles
 * that member's isSelect flag. Submit gathers the selected members and sends their ids in one
 * cancel request. On success they are removed, and once none remain the screen finishes with
 * RESULT_OK. The "type" extra switches both requests between the activity and simpleActId
 * endpoints.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.outdoors.bean.ActivityInfo;
import com.zenvolio.app.module.outdoors.bean.ActivityJoinedMember;
import com.zenvolio.app.network.restful.api.request.outdoors.JoinedActivityMemberResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles row taps itself and relies on the inherited click dispatch for the submit button.
 */
public class JoinedActivityContactActivity extends TitleBarActivity implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    private MemberAdapter memberAdapter;
    private ActivityInfo activityInfo;
    /**
     * newIntent never sets "type", so it stays 0 unless the caller adds the extra.
     */
    private int type = 0;//1：使用 simpleActId 的接口

    public static Intent newIntent(Activity activity, ActivityInfo
            activityInfo) {
        Intent intent = new Intent(activity, JoinedActivityContactActivity
                .class);
        intent.putExtra("obj", activityInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_joined_members);
        // The object arrives as a Serializable under "obj", as newIntent puts it.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("obj");
        type = getIntent().getIntExtra("type",0);
        setTitle2(activityInfo.getTitle());
        listView = (ListView) findViewById(R.id.lv_members);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // Inflated against the list with attachToRoot false, so it gets list layout params; adding
        // it shifts list positions by one.
        View header = getLayoutInflater().inflate(R.layout
                .header_join_activities_members, listView, false);
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvTitle.setText("选择取消报名");
        listView.addHeaderView(header);
        memberAdapter = new MemberAdapter(this);
        listView.setAdapter(memberAdapter);
        listView.setOnItemClickListener(this);

        // Hidden until loadMembers gets a successful response; a failed load leaves it hidden.
        findViewById(R.id.content).setVisibility(View.GONE);

        // The role for the activity's iid supplies the rid sent with the member query.
        UserRole role = AppApplication.getUserRole(activityInfo.getIid());

        loadMembers(role.getId(), activityInfo.getId());
    }

    /**
     * Scans every loaded member for isSelect; returns an empty list when nothing is loaded or
     * nothing is ticked.
     */
    private List<ActivityJoinedMember> getSelectedMembers() {
        List<ActivityJoinedMember> selected = new ArrayList<>();
        if (memberAdapter.getItems() != null) {
            for (ActivityJoinedMember member : memberAdapter.getItems()) {
                if (member.isSelect()) {
                    selected.add(member);
                }
            }
        }

        return selected;
    }

    private void loadMembers(long roleId, long activityId){
        ApiParam apiParam = new ApiParam();
        // Type 1 sends simpleActId plus the inherited interestId as iid; otherwise only activityId
        // is sent. rid is added in both cases below.
        if (type==1){
            apiParam.setUrl(MallApiUrls.SIMPLE_ACTIVITY_JOINED_MEMBERS);
            apiParam.putParam("simpleActId",activityId);
            apiParam.putParam("iid",interestId);
        }else{
            apiParam.setUrl(MallApiUrls.ACTIVITY_JOINED_MEMBERS);
            apiParam.putParam("activityId",activityId);
        }

        apiParam.setResponseClazz(JoinedActivityMemberResponse.class);
        apiParam.putParam("rid",roleId);

        sendRequest(new ApiRequest(apiParam, new MyResponseListener
                <JoinedActivityMemberResponse>(this) {
            @Override
            public void onResponse(JoinedActivityMemberResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                    memberAdapter.setItems(response.getJoinActivityList());
                    memberAdapter.notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    /**
     * iid and uid are sent for both endpoints; the members list is kept so the success callback
     * removes exactly what was submitted.
     */
    private void cancelJoin(long roleId, long activityId, long iid, long
            uid, final List<ActivityJoinedMember> members) {
        ApiParam apiParam = new ApiParam();
        if (type==1){
            apiParam.setUrl(MallApiUrls.SIMPLE_ACTIVITY_CANCEL_JOIN);
            apiParam.putParam("simpleActId",activityId);
        }else{
            apiParam.setUrl(MallApiUrls.ACTIVITY_CANCEL_JOIN);

            apiParam.putParam("activityId",activityId);
        }
        apiParam.setResponseClazz(ApiResponse.class);
        apiParam.putParam("rid",roleId);
        apiParam.putParam("iid",iid);
        apiParam.putParam("uid",uid);
        // Ids are joined with a trailing comma; members 5 and 9 give "5,9,".
        StringBuilder builder = new StringBuilder();
        for (ActivityJoinedMember item : members) {
            builder.append(item.getId()).append(",");
        }

        apiParam.putParam("joinIds", builder.toString());

        sendRequest(new ApiRequest(apiParam, new MyResponseListener<ApiResponse>
                (this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Removing the members also drops their selection, so a second submit cannot
                    // resend them.
                    memberAdapter.removeItems(members);
                    memberAdapter.notifyDataSetChanged();
                    CommonUtils.showToast(JoinedActivityContactActivity.this, "取消成功");
                    // When the last member is cancelled, RESULT_OK tells the caller the list is
                    // empty before the screen closes.
                    if (memberAdapter.getCount() == 0){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_submit:
                List<ActivityJoinedMember> selected = getSelectedMembers();
                // With nothing selected, only a toast is shown and no request is made.
                if (selected.size() == 0) {
                    CommonUtils.showToast(this, "请选择取消的人员");
                } else {
                    UserRole role = AppApplication.getUserRole(activityInfo
                            .getIid());
                    cancelJoin(role.getId(), activityInfo.getId(),
                            activityInfo.getIid(), role.getUid(), selected);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // parent.getAdapter() is the wrapper that includes the header, so position maps to the
        // right member. The header row has no data object, so it yields null and is ignored.
        ActivityJoinedMember item = (ActivityJoinedMember) parent
                .getAdapter().getItem(position);
        if (item != null) {
            // Selection lives on the model, not the row view, so it survives view recycling.
            item.setSelect(!item.isSelect());
            memberAdapter.notifyDataSetChanged();
        }
    }

    private class MemberAdapter extends DataListAdapter<ActivityJoinedMember> {
        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder viewHolder;
            // Rows are inflated once and their holder is stored in the tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout
                        .list_item_join_activities_member, parent, false);
                viewHolder = new MemberViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MemberViewHolder) convertView.getTag();
            }
            ActivityJoinedMember item = getItem(position);
            viewHolder.nameView.setText(item.getName());
            viewHolder.selectView.setSelected(item.isSelect());
            // Both the selected state and the background are reset on every bind, because a
            // recycled row may carry the other state.
            if (item.isSelect()){
                viewHolder.selectView.setBackgroundResource(R.drawable
                        .skin_single_choice_click);
            }else{
                viewHolder.selectView.setBackgroundResource(R.drawable
                        .single_choice_unchecked);
            }
            return convertView;
        }
    }

    /**
     * Keeps only the name and the select icon visible; the edit icon, address, group and divider
     * are hidden once per inflated row.
     */
    private static class MemberViewHolder {
        TextView nameView, addressView, groupView;
        ImageView selectView, editView;
        View lineView;

        MemberViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            selectView = (ImageView) convertView.findViewById(R.id.iv_select);
            editView = (ImageView) convertView.findViewById(R.id.iv_edit);
            editView.setVisibility(View.GONE);
            addressView = (TextView) convertView.findViewById(R.id
                    .tv_address);
            addressView.setVisibility(View.GONE);
            groupView = (TextView) convertView.findViewById(R.id.tv_group);
            groupView.setVisibility(View.GONE);
            lineView = convertView.findViewById(R.id.line);
            lineView.setVisibility(View.GONE);
        }
    }
}

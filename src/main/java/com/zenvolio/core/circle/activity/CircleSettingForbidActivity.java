/*
 * Shows and changes the silence settings of one circle channel: a header switch silences or
 * unsilences the whole channel, and a list below it shows individually silenced members, each with
 * a button that lifts their silence. onCreate reads the channel id and the user's role from the
 * intent and restores the switch from a stored flag. It then calls loadForbiddenMembers, whose
 * server answer overrides that flag and fills the adapter. Flipping the switch disables it and
 * sends forbidAll or unforbidAll; each reply re-enables it and either commits the new state or
 * puts the switch back with its listener detached, so the revert sends no second request. Members
 * picked in CircleAllMembersActivity (request code 100) are added to the list locally, replacing
 * any entry with the same role id.
 */
package com.zenvolio.core.circle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.ClubMember;
import com.zenvolio.core.network.restful.api.request.circle.SilenceAddParam;
import com.zenvolio.core.network.restful.api.request.circle.SilenceDeleteParam;
import com.zenvolio.core.network.restful.api.request.circle.SilenceGetParam;
import com.zenvolio.core.network.restful.api.request.circle.SilenceGetResponse;
import com.zenvolio.core.network.restful.api.request.circle.SilenceMember;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.TimeUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Iterator;
import java.util.List;

/**
 * 圈子设置中禁言设置页面
 */
public class CircleSettingForbidActivity extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Channel id from the intent, -1 when the extra is missing; it is sent as the cid of every
     * request on this screen.
     */
    private long channelId;
    /**
     * The current user's role value, -1 when missing; unforbidMember compares it with each
     * member's value, and onClick passes it on to the member picker.
     */
    private int clubRole;
    /**
     * Editor kept for the whole activity; every write of "all_forbid" is committed, so the next
     * onCreate can show the last known state before the server answers.
     */
    private SharedPreferences.Editor prefsEditor;
    private ForbidMemberAdapter memberAdapter;
    /**
     * Its enabled flag also marks a request in flight: onCheckedChanged disables it, every reply
     * re-enables it, and onClick ignores row taps while it is disabled.
     */
    private SwitchButton allForbidSwitch;
    /**
     * Visible only while at least one individually silenced member is listed.
     */
    private View forbidHintView;

    /**
     * @param activity the activity that activate this page
     * @param channelId current channel id
     * @param clubRole the role of current login user;
     * @return Intent
     */
    public static Intent createIntent(Activity activity, long channelId, int clubRole) {
        Intent intent = new Intent(activity, CircleSettingForbidActivity.class);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("channel_id", channelId);
        intent.putExtra("club_role", clubRole);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle2("设置群内禁言");
        setContentView(ResourceIds.LayoutRes.activity_circle_forbid_chat);
        
        // The content stays hidden until loadForbiddenMembers gets a successful reply; on failure
        // or a network error it is never shown.
        contentLayout.setVisibility(View.GONE);

        // Both values fall back to -1 when the caller did not use createIntent.
        channelId = getIntent().getLongExtra("channel_id", -1L);
        clubRole = getIntent().getIntExtra("club_role", -1);

        SharedPreferences prefs = getSharedPreferences("clubsettingforbidactivity", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        ListView listView = (ListView) findViewById(ResourceIds.Id.list_view);
        View headerView = getLayoutInflater().inflate(ResourceIds.LayoutRes.activity_circle_forbid_chat_head, null);
        forbidHintView = headerView.findViewById(ResourceIds.Id.forbid_user_hint);
        allForbidSwitch = (SwitchButton) headerView.findViewById(ResourceIds.Id.forbidChatSwitchButton);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        // The adapter starts with a null list, so onActivityResult checks getItems for null before
        // iterating it.
        memberAdapter = new ForbidMemberAdapter(this, null);
        listView.setAdapter(memberAdapter);
        // Both header rows pass this activity as their click listener, so taps end up in onClick
        // below.
        headerView.findViewById(ResourceIds.Id.ll_all_forbid).setOnClickListener(this);
        headerView.findViewById(ResourceIds.Id.ll_one_forbid).setOnClickListener(this);

        boolean allForbid = prefs.getBoolean("all_forbid", false);
        // The stored value is applied before the listener is attached, so restoring it does not
        // send a request.
        allForbidSwitch.setCheckedImmediately(allForbid);
        allForbidSwitch.setOnCheckedChangeListener(this);
        loadForbiddenMembers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the request code used by startActivityForResult in onClick.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    //set forbid for one more user
                    String userJson = data.getStringExtra("club_json");
                    // The chosen duration, or -1 when the picker sent none.
                    long remainTime = data.getLongExtra("extra_time", -1);
                    ClubMember member = GsonUtil.fromJson(userJson, ClubMember.class);
                    // The entry is built locally from the picker result instead of being fetched
                    // again: the open time is now, and the wait and remain times are both set to
                    // the chosen duration.
                    SilenceMember silenceMember = new SilenceMember();
                    silenceMember.setRole(member.getRole());
                    silenceMember.setWaitTime(remainTime);
                    silenceMember.setOpenTime(System.currentTimeMillis());
                    silenceMember.setRemainTime(remainTime);
                    silenceMember.setClubRole(member.getClubRole());
                    // Any existing entry with the same role id is removed first, so silencing a
                    // member again replaces their row instead of adding a second one; the loop
                    // stops at the first match, and the new entry is appended at the end by
                    // addItem.
                    if (memberAdapter.getItems() != null) {
                        Iterator<SilenceMember> members = memberAdapter.getItems().iterator();
                        while (members.hasNext()) {
                            if (members.next().getRole().getId() == silenceMember.getRole().getId()) {
                                members.remove();
                                break;
                            }
                        }
                    }
                    forbidHintView.setVisibility(View.VISIBLE);
                    memberAdapter.addItem(silenceMember);
                    memberAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the all-silence switch is handled; other buttons are ignored.
        if (buttonView == allForbidSwitch) {
            // The switch stays disabled until forbidAll or unforbidAll gets a reply, so it cannot
            // be flipped again while a request is running.
            allForbidSwitch.setEnabled(false);
            if (isChecked) {
                forbidAll();
            } else {
                unforbidAll();
            }
        }
    }

    /**
     * Lifts the silence of one member, unless it is the current user or a manager
     * @param member the silenced member
     */
    private void unforbidMember(final SilenceMember member) {
        // A member whose role id equals the current user's own role id is rejected with a toast
        // before any request is made.
        if (member.getRole().getId() == BaseApplication.getCurrentUserRole(interestId).getId()) {
            CommonUtils.showToast(this, "不能给自己解禁");
            return;
        }
        // The request goes out only when the member's club role value is strictly greater than the
        // current user's. For example, with clubRole 1 a member with value 3 is unsilenced, while
        // a member with value 1 or 0 gets the refusal toast.
        if (member.getClubRole() > clubRole) {
            SilenceDeleteParam param = new SilenceDeleteParam(BaseApplication.getAccessToken());
            param.setApiCid(channelId);
            param.setApiModifyRid(member.getRole().getId());
            ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
                @Override
                public void onResponse(ApiResponse response) {
                    super.onResponse(response);
                    // On success the row is removed locally, and the hint is hidden once the count
                    // drops to 0.
                    if (response.isSuccess()) {
                        memberAdapter.removeItem(member);
                        memberAdapter.notifyDataSetChanged();
                        if (memberAdapter.getCount() == 0) {
                            forbidHintView.setVisibility(View.GONE);
                        }
                        CommonUtils.showToast(CircleSettingForbidActivity.this, "解除禁言成功");
                    } else {
                        CommonUtils.showToast(CircleSettingForbidActivity.this, "服务器出错");
                    }
                }
            }, new MyResponseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }
            });
            sendRequest(request);
        } else {
            CommonUtils.showToast(this, member.getRole().getNickname() + "是管理员，你没有权限对他解禁");
        }
    }

    /**
     * Silences the whole circle
     */
    private void forbidAll() {
        // Only the cid is set and no member id, so the request covers the whole channel.
        SilenceAddParam param = new SilenceAddParam(BaseApplication.getAccessToken());
        param.setApiCid(channelId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (!response.isSuccess()) {
                    CommonUtils.showToast(CircleSettingForbidActivity.this, "服务器异常");
                    // The listener is detached around the revert so that setting the switch back
                    // to off does not call unforbidAll.
                    allForbidSwitch.setOnCheckedChangeListener(null);
                    allForbidSwitch.setCheckedImmediately(false);
                    allForbidSwitch.setOnCheckedChangeListener(CircleSettingForbidActivity.this);
                } else {
                    // The flag is stored only after the server confirms.
                    prefsEditor.putBoolean("all_forbid", true).commit();
                }
                // The switch is re-enabled on both outcomes of a completed reply.
                allForbidSwitch.setEnabled(true);
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network error the switch is re-enabled and set back to off, again with the
                // listener detached.
                allForbidSwitch.setEnabled(true);
                allForbidSwitch.setOnCheckedChangeListener(null);
                allForbidSwitch.setCheckedImmediately(false);
                allForbidSwitch.setOnCheckedChangeListener(CircleSettingForbidActivity.this);
            }
        });
        sendRequest(request);
    }

    /**
     * Lifts the silence of the whole circle
     */
    private void unforbidAll() {
        // This uses the same delete param as unforbidMember but without a modify rid, so it
        // applies to the whole channel.
        SilenceDeleteParam param = new SilenceDeleteParam(BaseApplication.getAccessToken());
        param.setApiCid(channelId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                // On failure the switch goes back to on, with the listener detached so
                // forbidAll is not triggered.
                if (!response.isSuccess()) {
                    CommonUtils.showToast(CircleSettingForbidActivity.this, "服务器异常");
                    allForbidSwitch.setOnCheckedChangeListener(null);
                    allForbidSwitch.setCheckedImmediately(true);
                    allForbidSwitch.setOnCheckedChangeListener(CircleSettingForbidActivity.this);
                } else {
                    prefsEditor.putBoolean("all_forbid", false).commit();
                }
                allForbidSwitch.setEnabled(true);
            }

        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network error the switch is set back to on, with the listener detached so
                // forbidAll is not triggered.
                allForbidSwitch.setEnabled(true);
                allForbidSwitch.setOnCheckedChangeListener(null);
                allForbidSwitch.setCheckedImmediately(true);
                allForbidSwitch.setOnCheckedChangeListener(CircleSettingForbidActivity.this);
            }
        });
        sendRequest(request);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Tapping the row toggles the switch, which fires onCheckedChanged; the isEnabled check
        // makes the tap do nothing while a request is still pending.
        if (id == ResourceIds.Id.ll_all_forbid) {
            if (allForbidSwitch.isEnabled()) {
                allForbidSwitch.toggle();
            }
        } else if (id == ResourceIds.Id.ll_one_forbid) {
            // The picked member comes back through onActivityResult with request code 100.
            Intent intent = CircleAllMembersActivity.createIntent(this, channelId, clubRole);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Caches the row's child views so getView does not look them up on every bind.
     */
    private static class ForbidViewHolder {
        TextView timeText;
        ImageView avatarView;
        TextView nameText;
        TextView kickText;

        public ForbidViewHolder(View v) {
            timeText = (TextView) v.findViewById(ResourceIds.Id.time);
            nameText = (TextView) v.findViewById(ResourceIds.Id.tvName);
            kickText = (TextView) v.findViewById(ResourceIds.Id.kick_tv);
            avatarView = (ImageView) v.findViewById(ResourceIds.Id.ivAvatar);
        }
    }

    /**
     * The holder is stored as the view's tag, so only the first bind of a newly inflated row
     * builds one; recycled rows reuse it.
     */
    private ForbidViewHolder getViewHolder(View v) {
        ForbidViewHolder viewHolder = (ForbidViewHolder) v.getTag();
        if (viewHolder == null) {
            viewHolder = new ForbidViewHolder(v);
            v.setTag(viewHolder);
        }
        return viewHolder;
    }

    class ForbidMemberAdapter extends DataListAdapter<SilenceMember> {

        public ForbidMemberAdapter(Context context, List<SilenceMember> items) {
            super(context, items);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Rows are inflated only when the ListView offers no view to recycle.
                view = inflater.inflate(ResourceIds.LayoutRes.list_item_circle_member_for_chat, null);
            }
            ForbidViewHolder holder = getViewHolder(view);
            final SilenceMember member = getItem(i);
            // The avatar thumbnail is requested at the small avatar size for both width and
            // height, shown with a placeholder while loading, and cropped to a circle.
            Glide.with(context)
                    .load(CommonUtils.getThumbnailUrl(member.getRole().getImgPath(),
                            context.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_small),
                            context.getResources().getDimensionPixelSize(ResourceIds.Dimens.avatar_size_small)))
                    .placeholder(ResourceIds.DrawableRes2.placeholder_avatar120)
                    .transform(new Transformation[]{new GlideCircleTransform(context)})
                    .into(holder.avatarView);
            holder.nameText.setText(member.getRole().getNickname());
            // The text uses the stored remainTime, so it does not count down while the row is on
            // screen; it changes only when the row is rebound with new data.
            holder.timeText.setText(TimeUtils.formatDuration(member.getRemainTime()) + "后解除禁言");
            // A new listener is set on each bind, so a recycled row always acts on the member at
            // its current position.
            holder.kickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unforbidMember(member);
                }
            });
            return view;
        }

    }

    /**
     * Loads the silenced members and the state of the circle-wide silence
     */
    private void loadForbiddenMembers() {
        SilenceGetParam param = new SilenceGetParam(BaseApplication.getAccessToken());
        param.setApiCid(channelId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<SilenceGetResponse>(this) {
            @Override
            public void onResponse(SilenceGetResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    contentLayout.setVisibility(View.VISIBLE);
                    List<SilenceMember> list = response.getList();
                    boolean allForbid = false;
                    // The first entry with rid 0 is removed and sets the switch state; for
                    // example, the list [rid 0, A, B] gives allForbid true and leaves [A, B] for
                    // the adapter.
                    Iterator<SilenceMember> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        // an entry with rid 0 marks the circle-wide silence
                        if (iterator.next().getRid() == 0) {
                            iterator.remove();
                            allForbid = true;
                            break;
                        }
                    }
                    // The switch is set from the server with the listener detached, so loading
                    // does not send a request.
                    allForbidSwitch.setOnCheckedChangeListener(null);
                    allForbidSwitch.setCheckedImmediately(allForbid);
                    allForbidSwitch.setOnCheckedChangeListener(CircleSettingForbidActivity.this);
                    // The server value overwrites whatever flag was restored in onCreate.
                    prefsEditor.putBoolean("all_forbid", allForbid).commit();

                    if (response.getList().size() == 0) {
                        forbidHintView.setVisibility(View.GONE);
                    } else {
                        forbidHintView.setVisibility(View.VISIBLE);
                        // addItems appends to the adapter's list; this load runs only once, from
                        // onCreate.
                        memberAdapter.addItems(response.getList());
                        memberAdapter.notifyDataSetChanged();
                    }
                } else {
                    CommonUtils.showToast(CircleSettingForbidActivity.this, "服务器异常");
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

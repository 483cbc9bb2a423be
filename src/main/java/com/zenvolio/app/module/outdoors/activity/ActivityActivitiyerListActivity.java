/*
 * Shows the paged list of people signed up for an event and lets the viewer phone or chat with
 * them. onCreate reads the event kind and ids from the launching Intent. initListView binds one of
 * two adapters to the matching backing list, and loadJoinList requests the current page. Each
 * response appends to that list, sets the LoadingFooter state, and advances pageNum only after a
 * full page. onLastItemVisible then loads the next page unless a load is running or the end was
 * reached. Row taps open a one-to-one chat, and the call icon dials the number stored in its tag.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGfActGetJoinListParam;
import com.zenvolio.app.network.restful.api.request.outdoors.ActivityGfActGetJoinListResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.JoinActivity;
import com.zenvolio.app.network.restful.api.request.outdoors.JoinMate;
import com.zenvolio.app.network.restful.api.request.outdoors.MateGetJoinListParam;
import com.zenvolio.app.network.restful.api.request.outdoors.MateGetJoinListResponse;
import com.zenvolio.app.network.restful.api.request.outdoors.SimpleActGfActGetJoinListParam;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.database.bean.MessageConversation;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click, row-click and last-item-visible callbacks itself. initListView registers
 * it on the list, and both adapters register it on each visible call icon.
 */
public class ActivityActivitiyerListActivity extends TitleBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Backing list for MateAdapter, used only when activityType is 3. Responses are appended and
     * never cleared, so pages accumulate in the order they arrive.
     */
    private List<JoinMate> mates = new ArrayList<>();

    /**
     * Backing list for ActivityAdapter, shared by types 2 and 4. Both of their loaders append
     * here.
     */
    private List<JoinActivity> activities = new ArrayList<>();

    /**
     * Selects both adapter and request: 2 and 4 use the activity list, and 3 uses the mate list.
     * Any other value, including the default 0, leaves the list without an adapter and loads
     * nothing.
     */
    private int activityType;

    /**
     * Sent as the activity id, mate id or simple-act id, depending on activityType. It defaults to
     * -1 when the extra is absent.
     */
    private long activityId;

    /**
     * Sent only by loadActivityJoinList, which serves type 2.
     */
    private long period;

    /**
     * Sent as the iid of every request. It is also the key for looking up the user's role, whose
     * id becomes the rid.
     */
    private long activityIid;

    private PullToRefreshListView listView;

    private MateAdapter mateAdapter;

    private ActivityAdapter activityAdapter;

    /**
     * 1-based page to request next. It is incremented only when a page comes back with exactly 10
     * rows, so after a failure the same page is asked for again.
     */
    private int pageNum = 1;

    /**
     * Its state is the paging guard: Loading blocks repeat requests, TheEnd stops further paging,
     * and Idle allows the next load.
     */
    private LoadingFooter loadingFooter;

    /**
     * Reads the extras before initListView because the adapter choice depends on activityType,
     * then fetches page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activitiyer_list);
        setTitle2("报名列表");
        // activity_type is read as a long and narrowed to int, so the sender must put it as a
        // long; an int extra falls back to the default 0, and then nothing is shown or loaded.
        activityType = (int) getIntent().getLongExtra("activity_type", 0);
        activityId = getIntent().getLongExtra("activity_id", -1);
        period = getIntent().getLongExtra("period", 0);
        activityIid = getIntent().getLongExtra("activity_iid", 0);
        initListView();
        loadJoinList();
    }

    private void initListView() {
        loadingFooter = new LoadingFooter(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The footer goes on the inner ListView, below all rows, and displays the loading or end
        // state.
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        // Pull-to-refresh gestures are off, so paging happens only through onLastItemVisible.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnItemClickListener(this);
        // Type 4 shares ActivityAdapter with type 2 because both responses carry JoinActivity
        // rows.
        switch (activityType) {
            case 2:
            case 4:
                activityAdapter = new ActivityAdapter(this, 0, activities);
                listView.setAdapter(activityAdapter);
                break;
            case 3:
                mateAdapter = new MateAdapter(this, 0, mates);
                listView.setAdapter(mateAdapter);
                break;
        }
    }

    /**
     * Dispatches to the loader for activityType with the current pageNum. The mapping must match
     * initListView, since each loader notifies only the adapter created there for its type.
     */
    private void loadJoinList() {
        switch (activityType) {
            case 2:
                loadActivityJoinList();
                break;
            case 3:
                loadMateJoinList();
                break;
            case 4:
                loadSimpleActJoinList();
                break;
        }
    }

    /**
     * Requests one page of 10 mate sign-ups, with activityId sent as the mate id.
     */
    private void loadMateJoinList() {
        MateGetJoinListParam param = new MateGetJoinListParam(AppApplication.getAccessToken());
        param.setApiUid(AppApplication.getUserId());
        param.setApiIid(activityIid);
        // getUserRole(activityIid) is dereferenced directly, so a role must exist for this iid
        // before a request can be built.
        param.setApiRid(AppApplication.getUserRole(activityIid).getId());
        param.setApiPageNum(pageNum);
        param.setApiPageSize(10);
        param.setApiMateId(activityId);
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<MateGetJoinListResponse>(this) {
            @Override
            public void onResponse(MateGetJoinListResponse response) {
                super.onResponse(response);
                // Called on every outcome so the empty placeholder gets installed once. It becomes
                // visible only while the adapter holds no rows.
                showEmptyView();
                if (response.isSuccess()) {
                    // A page shorter than 10 means nothing is left. For example, 7 rows on page 3
                    // set TheEnd and leave pageNum at 3. Exactly 10 rows set Idle and move pageNum
                    // to 4; if page 4 then returns 0 rows, paging ends there.
                    if (response.getJoinActivityList().size() != 10) {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Idle);
                        pageNum++;
                    }
                    mates.addAll(response.getJoinActivityList());
                    mateAdapter.notifyDataSetChanged();
                } else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures also reset the footer to Idle, using the same 500 argument as
                // TheEnd, which keeps the page retryable.
                super.onErrorResponse(error);
                showEmptyView();
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        }), false);
    }

    /**
     * Same paging flow as loadMateJoinList, but for type 2, with the event period also sent.
     */
    private void loadActivityJoinList() {
        ActivityGfActGetJoinListParam param = new ActivityGfActGetJoinListParam(AppApplication.getAccessToken());
        param.setApiUid(AppApplication.getUserId());
        param.setApiIid(activityIid);
        param.setApiRid(AppApplication.getUserRole(activityIid).getId());
        param.setApiPageNum(pageNum);
        param.setApiPageSize(10);
        param.setApiActivityId(activityId);
        param.setApiPeriod(period);
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<ActivityGfActGetJoinListResponse>(this) {
            @Override
            public void onResponse(ActivityGfActGetJoinListResponse response) {
                super.onResponse(response);
                showEmptyView();
                if (response.isSuccess()) {
                    if (response.getJoinActivityList().size() != 10) {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Idle);
                        pageNum++;
                    }
                    activities.addAll(response.getJoinActivityList());
                    activityAdapter.notifyDataSetChanged();
                } else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showEmptyView();
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        }), false);
    }

    /**
     * Type 4 variant. It sends activityId as the simple-act id, parses the reply with the same
     * response type as type 2, and appends to the shared activities list.
     */
    private void loadSimpleActJoinList() {
        SimpleActGfActGetJoinListParam param = new SimpleActGfActGetJoinListParam(AppApplication.getAccessToken());
        param.setApiUid(AppApplication.getUserId());
        param.setApiIid(activityIid);
        param.setApiRid(AppApplication.getUserRole(activityIid).getId());
        param.setApiPageNum(pageNum);
        param.setApiPageSize(10);
        param.setApiSimpleActId(activityId);
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<ActivityGfActGetJoinListResponse>(this) {
            @Override
            public void onResponse(ActivityGfActGetJoinListResponse response) {
                super.onResponse(response);
                showEmptyView();
                if (response.isSuccess()) {
                    if (response.getJoinActivityList().size() != 10) {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Idle);
                        pageNum++;
                    }
                    activities.addAll(response.getJoinActivityList());
                    activityAdapter.notifyDataSetChanged();
                } else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showEmptyView();
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        }), false);
    }

    /**
     * Fires when the last item, here the footer, becomes visible.
     */
    @Override
    public void onLastItemVisible() {
        if (loadingFooter.getState() == LoadingFooter.State.Loading || loadingFooter.getState() == LoadingFooter.State.TheEnd)
            return;

        // Marking Loading before loadJoinList makes repeated callbacks during the request return
        // early. Every listener path later moves the state off Loading.
        loadingFooter.setState(LoadingFooter.State.Loading);
        loadJoinList();
    }

    /**
     * Lazily creates the empty placeholder and inserts it into the list's parent layout. The null
     * check turns later calls into no-ops, so it is added once.
     */
    private void showEmptyView() {
        if (listView.getRefreshableView().getEmptyView() == null) {
            View view = EmptyViewFactory.createEmptyView(layoutInflater, R.drawable.empty_ic_find, "还没有人报名");
            ((ViewGroup) listView.getParent()).addView(view);
            listView.setEmptyView(view);
        }
    }

    /**
     * Only the call icon's id is handled; its tag is the phone number set in getView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivCall:
                // A null or empty tag shows a toast instead of dialing.
                if (v.getTag() != null && !TextUtils.isEmpty((String) v.getTag())) {
                    CommonUtils.callPhone(this, (String) v.getTag());
                } else {
                    CommonUtils.showToast(this, "手机号码为空");
                }
                break;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups. Both adapters share it because
     * they inflate the same layout.
     */
    static class ViewHolder {
        ImageView callIcon;

        TextView nameText;

        TextView phoneText;

        CircleImageView avatarView;

        View callDivider;

        TextView sexText;

        TextView labelText;

        public ViewHolder(View v) {
            phoneText = (TextView) v.findViewById(R.id.tvPhoneNumber);
            avatarView = (CircleImageView) v.findViewById(R.id.ivAvatar);
            callIcon = (ImageView) v.findViewById(R.id.ivCall);
            nameText = (TextView) v.findViewById(R.id.tvName);
            sexText = (TextView) v.findViewById(R.id.tvSex);
            callDivider = v.findViewById(R.id.callDivider);
            labelText = (TextView) v.findViewById(R.id.tv_user_label);
        }
    }

    /**
     * Opens a one-to-one chat with the tapped participant, whichever row type the list holds.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's own adapter counts the footer as a position. The null check skips taps that
        // resolve to no row.
        Object item = parent.getAdapter().getItem(position);
        if (item != null) {
            if (item instanceof JoinActivity) {
                JoinActivity joinActivity = (JoinActivity) item;
                // The current user cannot chat with themselves, so a toast is shown instead.
                if (joinActivity.getUid() == AppApplication.getUserId()) {
                    CommonUtils.showToast(this, "不能跟自己聊天");
                } else {
                    // The channel id is built from both sides' uid and role id, so tapping the
                    // same person again finds the same stored conversation. The local role here is
                    // the one returned for interestId.
                    String channelId = ChatActivity.getP2PChannelId(
                            joinActivity.getUid(),
                            joinActivity.getRid(),
                            AppApplication.getUserId(),
                            AppApplication.getUserRole(interestId).getId());
                    MessageConversation conversation = ConversationHandler.getConversationByChannelId2(AppApplication.getUserRole(interestId).getId(), channelId);
                    // On first contact, a type 1 conversation is built from the participant's
                    // name, label and avatar. It is timestamped now and saved before the chat
                    // screen opens.
                    if (conversation == null) {
                        conversation = new MessageConversation();
                        conversation.setChannelId(channelId);
                        conversation.setName(joinActivity.getName());
                        conversation.setLabel(joinActivity.getLabel());
                        conversation.setAvatar(joinActivity.getHead());
                        conversation.setRoleId(AppApplication.getUserRole(interestId).getId());
                        conversation.setReceiveRoleId(AppApplication.getUserRole(interestId).getId());
                        conversation.setType(1);
                        conversation.setLatestMsgTime(System.currentTimeMillis());
                        ConversationHandler.saveConversation2(conversation);
                    }

                    // ChatActivity receives the conversation's type, from set to 2, and the
                    // conversation serialized to JSON under "obj".
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("type", conversation.getType());
                    intent.putExtra("from", 2);
                    intent.putExtra("obj", GsonUtil.toJson(conversation));
                    startActivity(intent);
                }
            } else if (item instanceof JoinMate) {
                // Same chat flow for mate sign-ups, reading the JoinMate fields instead.
                JoinMate joinMate = (JoinMate) item;
                if (joinMate.getUid() == AppApplication.getUserId()) {
                    CommonUtils.showToast(this, "不能跟自己聊天");
                } else {
                    String channelId = ChatActivity.getP2PChannelId(
                            joinMate.getUid(),
                            joinMate.getRid(),
                            AppApplication.getUserId(),
                            AppApplication.getUserRole(interestId).getId());
                    MessageConversation conversation = ConversationHandler.getConversationByChannelId2(AppApplication.getUserRole(interestId).getId(), channelId);
                    if (conversation == null) {
                        conversation = new MessageConversation();
                        conversation.setChannelId(channelId);
                        conversation.setName(joinMate.getName());
                        conversation.setLabel(joinMate.getLabel());
                        conversation.setAvatar(joinMate.getHead());
                        conversation.setRoleId(AppApplication.getUserRole(interestId).getId());
                        conversation.setReceiveRoleId(AppApplication.getUserRole(interestId).getId());
                        conversation.setType(1);
                        conversation.setLatestMsgTime(System.currentTimeMillis());
                        ConversationHandler.saveConversation2(conversation);
                    }

                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("type", conversation.getType());
                    intent.putExtra("from", 2);
                    intent.putExtra("obj", GsonUtil.toJson(conversation));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Renders JoinActivity rows for types 2 and 4 from the activities list it is given, so
     * appending to that list and then notifying refreshes it. getView inflates its own layout, so
     * the 0 resource argument is never used for rows.
     */
    class ActivityAdapter extends ArrayAdapter<JoinActivity> {

        public ActivityAdapter(Context context, int resource, List<JoinActivity> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard recycling: a new row is inflated and its holder stored in the tag, while a
            // reused row takes the existing holder. Because rows are reused, every branch below
            // sets visibility explicitly on both sides.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_sign_up_member, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JoinActivity joinActivity = getItem(position);
            viewHolder.nameText.setText(joinActivity.getName());
            if (TextUtils.isEmpty(joinActivity.getLabel())) {
                viewHolder.labelText.setVisibility(View.GONE);
            } else {
                viewHolder.labelText.setVisibility(View.VISIBLE);
                viewHolder.labelText.setText(joinActivity.getLabel());
            }

            // When one sign-up covers several people (joinNum above 1), the sex text slot shows a
            // multi-person marker. With 1 or fewer it is hidden.
            if (joinActivity.getJoinNum() > 1) {
                viewHolder.sexText.setVisibility(View.VISIBLE);
                viewHolder.sexText.setText("(多人)");
            } else {
                viewHolder.sexText.setVisibility(View.GONE);
            }

            // Phone text, call icon and divider are shown or hidden together. The number is stored
            // as the icon's tag for onClick to read.
            if (!TextUtils.isEmpty(joinActivity.getPhone())) {
                viewHolder.phoneText.setVisibility(View.VISIBLE);
                viewHolder.callIcon.setVisibility(View.VISIBLE);
                viewHolder.callDivider.setVisibility(View.VISIBLE);
                viewHolder.phoneText.setText("手机号码:" + joinActivity.getPhone());
                viewHolder.callIcon.setTag(joinActivity.getPhone());
                viewHolder.callIcon.setOnClickListener(ActivityActivitiyerListActivity.this);
            } else {
                viewHolder.phoneText.setVisibility(View.GONE);
                viewHolder.callIcon.setVisibility(View.GONE);
                viewHolder.callDivider.setVisibility(View.GONE);
            }

            // Sex 1 gets the male badge; any other value gets the female badge.
            viewHolder.avatarView.setDrawableRightBottomResource(joinActivity.getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);

            // The avatar URL is requested resized to the avatar_size_member dimension for both
            // width and height, then cropped to a circle into the avatar view.
            Glide.with(ActivityActivitiyerListActivity.this)
                    .load(CommonUtils.getResizedImageUrl(joinActivity.getHead(),
                            getResources().getDimensionPixelSize(R.dimen.avatar_size_member),
                            getResources().getDimensionPixelSize(R.dimen.avatar_size_member)
                    ))
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(ActivityActivitiyerListActivity.this)})
                    .into(viewHolder.avatarView);
            return convertView;
        }
    }

    /**
     * Binds JoinMate rows for type 3 with the same layout and rules as ActivityAdapter, except
     * that there is no multi-person marker.
     */
    class MateAdapter extends ArrayAdapter<JoinMate> {

        public MateAdapter(Context context, int resource, List<JoinMate> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_sign_up_member, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            JoinMate joinMate = getItem(position);
            viewHolder.nameText.setText(joinMate.getName());
            if (TextUtils.isEmpty(joinMate.getLabel())) {
                viewHolder.labelText.setVisibility(View.GONE);
            } else {
                viewHolder.labelText.setVisibility(View.VISIBLE);
                viewHolder.labelText.setText(joinMate.getLabel());
            }

            if (!TextUtils.isEmpty(joinMate.getPhone())) {
                viewHolder.phoneText.setVisibility(View.VISIBLE);
                viewHolder.callIcon.setVisibility(View.VISIBLE);
                viewHolder.callDivider.setVisibility(View.VISIBLE);
                viewHolder.phoneText.setText("手机号码:" + joinMate.getPhone());
                viewHolder.callIcon.setTag(joinMate.getPhone());
                viewHolder.callIcon.setOnClickListener(ActivityActivitiyerListActivity.this);
            } else {
                viewHolder.phoneText.setVisibility(View.GONE);
                viewHolder.callIcon.setVisibility(View.GONE);
                viewHolder.callDivider.setVisibility(View.GONE);
            }

            viewHolder.avatarView.setDrawableRightBottomResource(joinMate.getSex() == 1 ? R.drawable.user_man : R.drawable.user_woman);

            Glide.with(ActivityActivitiyerListActivity.this)
                    .load(CommonUtils.getResizedImageUrl(joinMate.getHead(),
                            getResources().getDimensionPixelSize(R.dimen.avatar_size_member),
                            getResources().getDimensionPixelSize(R.dimen.avatar_size_member)
                    ))
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(ActivityActivitiyerListActivity.this)})
                    .into(viewHolder.avatarView);
            return convertView;
        }
    }
}

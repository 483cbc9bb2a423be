/*
 * Shows one role's profile: it first reads a cached JSON copy from the local store on a background
 * task, binds it, then always asks the server and rebinds and re-caches on success. bindProfile is
 * the shared sink for cached, fresh and locally edited data, and it sets the fields that later
 * clicks rely on (roleId, nickname, relation, contact and the follow label text). When another
 * role is shown inside PersonalProfileActivity, a bottom bar offers chat, friend-request or accept
 * actions plus a follow toggle, each backed by an API call that patches the views in place. A
 * local broadcast only marks the profile stale, and the reload happens on the next resume or
 * un-hide. Edits returned from another screen are merged into the cached JSON, rebound and saved
 * again.
 */
package com.zenvolio.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app.network.restful.api.request.profile.RolesProfileParam;
import com.zenvolio.app.network.restful.api.request.profile.RolesProfileResponse;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.app.util.GsonUtils;
import com.zenvolio.app.util.ScreenUtils;
import com.zenvolio.app.view.CustomGridLayoutManager;
import com.zenvolio.app3023.R;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.LocalRoleProfile;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.database.handler.RoleProfileHandler;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyResponse;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsCreateResponse;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.ListDividerDecoration;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

/**
 * Listens to its own view clicks and to ContactHandler changes; it is registered with
 * ContactHandler in initViews and removed in onDestroy.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, ContactHandler.ContactListener {

    /**
     * Request code for the friend-apply verification screen; onActivityResult matches on it.
     */
    private static final int REQUEST_FREELIST = 104;

    private ProfileAdapter adapter;

    private LinearLayout errorPage;
    private RelativeLayout profileLayout;

    private View followOrCancelFollowLayout;

    private TextView followOrCancelFollowView;
    private TextView beFriendOrChatView;

    /**
     * Taken from the "roleId" argument; when it is 0 or less, lookups use nickname instead, and
     * bindProfile replaces it with the server id for another user's profile.
     */
    private long roleId;

    /**
     * Holds the response most recently passed to bindProfile, whether it came from the cache, the
     * server or a local edit.
     */
    private RolesProfileResponse profileResponse;

    /**
     * True when the bound role id differs from the current user's role for this activity's
     * interest; it gates the bottom bar, the remark name and updateNickname.
     */
    private boolean isOtherUser;

    /**
     * Set by ProfileUpdateReceiver and cleared by onResume or onHiddenChanged just before they
     * reload, so one broadcast causes at most one reload.
     */
    private boolean needsRefresh = false;
    /**
     * True from the start of loadProfile until its success or error callback runs; while it is
     * set, a pending refresh is not started.
     */
    private boolean loading;
    private String nickname;
    private int from;
    /**
     * Read from the "wheat" argument; when true, the action button always opens chat and the
     * follow control is hidden.
     */
    private boolean isWheat;
    /**
     * Starts as an empty Contact and is filled in bindProfile, or replaced in onContactChanged; it
     * is the extra passed to ChatActivity.
     */
    private Contact contact;
    /**
     * When true, bindProfile offers chat and hides the clubs section, the divider and the follow
     * control.
     */
    private boolean isClub;

    private LocalBroadcastManager localBroadcastManager;
    private ProfileUpdateReceiver profileUpdateReceiver;

    /**
     * Snapshot of the bound role's fields; the edit result in onActivityResult overwrites them
     * before cacheProfileEdit patches the cached JSON.
     */
    private String avatarUrl;
    private int sex;
    private String signature;
    private int level;


    // Marks the profile for reloading the next time the fragment is shown or resumed
    class ProfileUpdateReceiver extends BroadcastReceiver {

        /**
         * Only sets the flag, so a hidden or paused fragment fetches nothing until it is shown
         * again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            needsRefresh = true;
        }
    }

    /**
     * Removes the contact listener and cancels the background tasks; cancel(true) makes AsyncTask
     * skip onPostExecute, so no callback binds views after destroy. Unregistering matches
     * registerReceiver in onCreateView.
     */
    @Override
    public void onDestroy() {
        ContactHandler.getInstance().removeListener(this);
        if (loadCacheTask != null) loadCacheTask.cancel(true);
        if (saveRoleProfileTask != null) saveRoleProfileTask.cancel(true);
        if (updateTask != null) updateTask.cancel(true);
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(profileUpdateReceiver);
    }

    /**
     * Runs when the host shows or hides this fragment; on becoming visible it does the pending
     * silent reload, the same way onResume does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (needsRefresh && !loading) {
                needsRefresh = false;
                loadProfile(roleId, nickname, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh && !loading) {
            needsRefresh = false;
            loadProfile(roleId, nickname, false);
        }
    }

    /**
     * Sets the title bar background to fully transparent (alpha 0.0 over color 0); the cast means
     * a non-null host must be a TitleBarActivity.
     */
    public void resetScroll(){
        if (activity != null) {
            ((TitleBarActivity) activity).setTopViewBackgroundColor(ScrollUtils.getColorWithAlpha(0.0F, 0));
        }
    }

    /**
     * Arguments must be present and are read before initViews, because initViews passes roleId to
     * the adapter and starts the cache load that uses roleId and nickname. The view is inflated
     * with BaseFragment's own inflater field.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        if (this.activity instanceof IndexActivity){
            IndexActivity mainActivity = (IndexActivity) this.activity;
            mainActivity.setTitle2("");
            mainActivity.setRightIconResource(R.drawable.appbar_settings_selector);
        }
        resetScroll();
        contact = new Contact();
        roleId = getArguments().getLong("roleId");
        nickname = getArguments().getString("nickname");
        isWheat = getArguments().getBoolean("wheat");
        from = getArguments().getInt("from");
        rootView = this.inflater.inflate(R.layout.fragment_profile_v2, container, false);
        initViews();
        registerReceiver();
        return rootView;
    }

    /**
     * True only when bit 0x200 of the current role's flag is set; for example flag 0x201 masks to
     * 0x200, which equals 512, while flag 0x1FF masks to 0. It is false when there is no current
     * role.
     */
    private boolean isFreeRole(){
        if (BaseApplication.getCurrentUserRole(activity.getInterestId2()) != null) {
            return (BaseApplication.getCurrentUserRole(activity.getInterestId2()).getFlag() & 0x00000200L) == 512L;
        }
        return false;
    }

    /**
     * Wires the views and the adapter, registers the contact listener, then starts the
     * cache-then-network load; loading must come last because bindProfile uses every view set up
     * here.
     */
    private void initViews() {
        RecyclerView profileRv = (RecyclerView) rootView.findViewById(R.id.profileRv);
        profileLayout = (RelativeLayout) rootView.findViewById(R.id.profileRl);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        errorPage = (LinearLayout) rootView.findViewById(R.id.error_page);
        // Tapping the error page restores the profile layout and reloads with showLoading true, so
        // a second failure brings the error page back.
        errorPage.addView(EmptyViewFactory.createEmptyView(inflater, R.drawable.reload, "加载失败，请重新加载", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorPage.setVisibility(View.GONE);
                profileLayout.setVisibility(View.VISIBLE);
                loadProfile(roleId, nickname, true);
            }
        }, "重新加载"));
        beFriendOrChatView = (TextView) rootView.findViewById(R.id.beFriendOrChat);
        View beFriendOrChatLayout = rootView.findViewById(R.id.llBeFriendOrChat);
        followOrCancelFollowLayout = rootView.findViewById(R.id.llFollowOrCancelFollow);
        followOrCancelFollowView = (TextView) rootView.findViewById(R.id.followOrCancelFollow);
        beFriendOrChatLayout.setOnClickListener(this);
        followOrCancelFollowLayout.setOnClickListener(this);
        // Inside PersonalProfileActivity the list uses CustomGridLayoutManager with scrolling
        // turned off; elsewhere it uses a plain vertical LinearLayoutManager.
        if (activity instanceof PersonalProfileActivity){
            CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(activity);
            layoutManager.setScrollEnabled(false);
            profileRv.setLayoutManager(layoutManager);
        } else {
            profileRv.setLayoutManager(new LinearLayoutManager(activity));
        }
        profileRv.setHasFixedSize(true);
        profileRv.addItemDecoration(new ListDividerDecoration(activity, R.color.new_divider,
                ScreenUtils.dpToPx(0.33f), false, true));
        // With no item animator, notifyItemChanged in updateNickname redraws the row without a
        // change animation.
        profileRv.setItemAnimator(null);
        // The last argument is true when the host activity's class name contains "IndexActivity".
        adapter = new ProfileAdapter(this,roleId,isFreeRole(),getActivity().getClass().
                toString().contains("IndexActivity"));
        adapter.setFragmentManager(getActivity().getSupportFragmentManager());
        profileRv.setAdapter(adapter);
        ContactHandler.getInstance().addListener(this);

        // For the isWheat case the follow control and its divider are hidden up front, before any
        // data arrives.
        if (isWheat){
            rootView.findViewById(R.id.divider).setVisibility(View.GONE);
            followOrCancelFollowLayout.setVisibility(View.GONE);
        }
        loadProfileFromCache();
    }

    private void loadProfileFromCache(){
        // The lookup is keyed by the current user's role id plus either roleId (when positive) or
        // nickname; both run off the main thread.
        CommonUtils.executeTask(loadCacheTask = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String s = null;
                if (roleId > 0) {
                    s = RoleProfileHandler.getRoleProfile2(AppApplication.getCurrentUserRole(activity.
                            getInterestId2()).getId(), roleId);
                } else {
                    s = RoleProfileHandler.getRoleProfileByNickName(
                            AppApplication.getCurrentUserRole(activity.getInterestId2()).getId(), nickname);
                }
                return s;
            }

            @Override
            protected void onPostExecute(String json) {
                // A cache hit is shown at once; the network load below then runs either way,
                // without a loading indicator, so fresh data silently replaces the cached view.
                if (json != null) {
                    RolesProfileResponse response = GsonUtils.fromJson(json, RolesProfileResponse.class);
                    bindProfile(response);
                }
                loadProfile(roleId, nickname, false);
            }
        }, new Object[0]);
    }

    /**
     * Kept so onDestroy can cancel them; each start overwrites its field, so only the latest task
     * of each kind is cancelled.
     */
    private AsyncTask loadCacheTask, saveRoleProfileTask, updateTask;

    /**
     * The parameters shadow the fields of the same names. showLoading decides whether sendRequest
     * shows progress and whether a failure swaps the content for the error page; silent reloads
     * leave whatever is displayed.
     */
    private void loadProfile(long roleId, String nickname, final boolean showLoading) {
        loading = true;
        RolesProfileParam paramO = new RolesProfileParam();
        if (roleId > 0) {
            paramO.setApiRid(roleId);
        } else {
            paramO.setApiNickname(nickname);
        }
        paramO.setApiInterestId(AppApplication.getCurrentUserRole(activity.getInterestId2()).getInterestId());
        ApiRequest request = new ApiRequest(paramO, new MyResponseListener<RolesProfileResponse>(getActivity()) {
            @Override
            public void onResponse(RolesProfileResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    bindProfile(response);
                    // The cache key uses the server's role id and the nickname field, which
                    // bindProfile has just set from the response, so later lookups by id or by
                    // name both find it.
                    saveRoleProfile(AppApplication.getCurrentUserRole(activity.getInterestId2()).getId(),
                            response.getRoles().getId(), ProfileFragment.this.nickname, GsonUtils.toJson(response));
                } else {
                    if (showLoading) {
                        errorPage.setVisibility(View.VISIBLE);
                        profileLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    }
                }
                // Cleared only after binding, so a refresh requested meanwhile waits for the next
                // resume or un-hide.
                loading = false;
            }

        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                loading = false;
                if (showLoading) {
                    errorPage.setVisibility(View.VISIBLE);
                    profileLayout.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
        sendRequest(request, showLoading);
    }

    /**
     * Builds the record on the calling thread and writes it on a background task; the task is
     * stored so onDestroy can cancel a write that has not run yet.
     */
    private void saveRoleProfile(final long myRoleId, final long roleId, final String nickname, final String profile) {
        final LocalRoleProfile localRoleProfile = new LocalRoleProfile();
        localRoleProfile.setMyRoleId(myRoleId);
        localRoleProfile.setRoleId(roleId);
        localRoleProfile.setRoleNickName(nickname);
        localRoleProfile.setProfileStr(profile);
        CommonUtils.executeTask(saveRoleProfileTask = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                RoleProfileHandler.saveRoleProfile2(localRoleProfile);
                return null;
            }
        }, new Object[0]);
    }

    /**
     * Every load path ends here, so it is the single place where the profile fields, isOtherUser,
     * relation and the follow label are derived from a response.
     */
    private void bindProfile(RolesProfileResponse response) {
        profileResponse = response;
        avatarUrl = response.getRoles().getImgPath();
        nickname = response.getRoles().getNickname();
        sex = response.getRoles().getSex();
        signature = response.getRoles().getSignature();
        level = response.getRoles().getLevel();
        isOtherUser = response.getRoles().getId() != AppApplication.getCurrentUserRole(activity.
                getInterestId2()).getId();
        // For another user, the server id is adopted even when the lookup was by nickname, so
        // later requests use the id; the bottom bar is shown and PersonalProfileActivity gets the
        // remark, or the nickname when the remark is empty.
        if (isOtherUser) {
            roleId = response.getRoles().getId();
            bottomBar.setVisibility(View.VISIBLE);
            if (getActivity() instanceof PersonalProfileActivity) {
                String remarkNickname = RemarksHandler.getRemark2(AppApplication.getCurrentUserRole(activity.
                        getInterestId2()).getId(),1,"" + roleId);
                String displayName = TextUtils.isEmpty(remarkNickname) ? response.getRoles().getNickname() : remarkNickname;
                ((PersonalProfileActivity) getActivity()).editRemark(roleId, displayName);
            }
        } else {
            // For the user's own profile inside IndexActivity, sets a bottom margin of
            // main_bottom_bar_height; this requires the root view's layout params to be
            // FrameLayout.LayoutParams.
            if (activity instanceof IndexActivity) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.main_bottom_bar_height));
                rootView.setLayoutParams(layoutParams);
            }
        }
        // Relation choice: friend, isWheat or isClub gives ACTION_CHAT and fills contact for
        // ChatActivity; otherwise a role flagged as follower gives ACTION_FRIEND_APPLY, which
        // accepts directly, and the rest gives ACTION_BE_FRIEND, which opens the verify screen.
        if (isOtherUser && getActivity() instanceof PersonalProfileActivity) {
            if (response.getRoles().isFriend() || isWheat || isClub) {
                contact.setId(response.getRoles().getId());
                contact.setUserId(response.getRoles().getUid());
                contact.setImgPath(response.getRoles().getImgPath());
                contact.setNickename(response.getRoles().getNickname());
                updateActionButton(ACTION_CHAT);
            } else {
                if (response.getRoles().isFollower()) {
                    updateActionButton(ACTION_FRIEND_APPLY);
                } else {
                    updateActionButton(ACTION_BE_FRIEND);
                }
            }
            if (isClub) {
                rootView.findViewById(R.id.clubs).setVisibility(View.GONE);
                rootView.findViewById(R.id.divider).setVisibility(View.GONE);
                followOrCancelFollowLayout.setVisibility(View.GONE);
            } else {
                // The label text set here is what onClick later compares to decide between
                // following and unfollowing.
                if (response.getRoles().isFollow()) {
                    followOrCancelFollowView.setText("取消关注");
                    followOrCancelFollowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_less, 0, 0, 0);
                } else {
                    followOrCancelFollowView.setText("添加关注");
                    followOrCancelFollowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_user_other_attention, 0, 0, 0);
                }
            }
        }
        // The adapter first parses the interest's profile config, then receives the roles data and
        // whether it belongs to another user.
        if (adapter != null) {
            adapter.parseConfigs(response.getRoles().getInterest().getProfileConf());
            adapter.setRoles(response,isOtherUser);
        }
        profileLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The three action values are only compared with relation; ACTION_FRIEND_APPLY and
     * ACTION_BE_FRIEND share a label but lead to different click handling.
     */
    private static final int ACTION_BE_FRIEND = 3;

    private static final int ACTION_FRIEND_APPLY = 2;

    private static final int ACTION_CHAT = 1;

    /**
     * Stays -1 until updateActionButton, onContactChanged or a follow or accept success sets it;
     * while it is -1, the non-wheat click matches no branch and does nothing.
     */
    private int relation = -1;

    private View bottomBar;

    /**
     * When isWheat is set, only the chat label is applied: relation is not stored and the bottom
     * bar is not touched here. Any value other than the three actions leaves the label unchanged.
     */
    private void updateActionButton(final int relation) {
        if (isWheat){
            beFriendOrChatView.setText("发消息");
            beFriendOrChatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
        }else {
            bottomBar.setVisibility(View.VISIBLE);
            this.relation = relation;
            switch (relation) {
                case ACTION_CHAT:
                    beFriendOrChatView.setText("发消息");
                    beFriendOrChatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
                    break;
                case ACTION_FRIEND_APPLY:
                case ACTION_BE_FRIEND:
                    beFriendOrChatView.setText("加好友");
                    beFriendOrChatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_user_other_add, 0, 0, 0);
                    break;
                default:
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBeFriendOrChat:
                // With isWheat set, chat opens whatever relation holds, using the contact filled
                // in by bindProfile.
                if (isWheat){
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("contact", contact);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }else {
                    // ACTION_BE_FRIEND waits for a result under REQUEST_FREELIST;
                    // ACTION_FRIEND_APPLY calls the accept API directly, with no extra screen.
                    if (relation == ACTION_BE_FRIEND){
                        Intent intent = new Intent(getActivity(), FriendApplyVerifyActivity.class);
                        intent.putExtra("role_id", roleId);
                        startActivityForResult(intent, REQUEST_FREELIST);
                    } else if (relation == ACTION_CHAT) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("contact", contact);
                        intent.putExtra("type",1);
                        startActivity(intent);
                    } else if (relation == ACTION_FRIEND_APPLY) {
                        acceptFriendApply(roleId);
                    }
                }
                break;
            case R.id.llFollowOrCancelFollow:
                // The follow state is read back from the label text itself, so only the exact
                // followed or not-followed text triggers an API call, and any other text is
                // ignored.
                if (followOrCancelFollowView.getText().equals("添加关注")) {
                    followUser(roleId);
                } else if (followOrCancelFollowView.getText().equals("取消关注")) {
                    unfollowUser(roleId);
                }
                break;
        }
    }

    /**
     * On success it switches the label to the followed state and sends the profile-update
     * broadcast; if the response reports that the two roles are now friends inside
     * PersonalProfileActivity, the action button changes to chat as well.
     */
    private void followUser(long roleId) {
        ApiParam param = new ApiParam();
        param.setUrl(MallApiUrls.FRIENDSHIPS_CREATE_URL);
        param.setResponseClazz(FriendshipsCreateResponse.class);
        param.putParam("rid", roleId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<FriendshipsCreateResponse>(getActivity()) {
            @Override
            public void onResponse(FriendshipsCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    followOrCancelFollowView.setText("取消关注");
                    followOrCancelFollowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_less, 0, 0, 0);
                    BroadcastSender.sendProfileUpdate();
                    if (getActivity() instanceof PersonalProfileActivity && response.isFriend()) {
                        relation = ACTION_CHAT;
                        beFriendOrChatView.setText("发消息");
                        beFriendOrChatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
                        CommonUtils.showToast(getActivity(), "你们已经是好友了，开始愉快的聊天吧");
                    }
                }
            }
        }, new MyResponseErrorListener(getActivity()) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // The failure toast appears only when NetworkReceiver reports a network
                // connection; all other error handling is left to the base listener.
                if (NetworkReceiver.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sendRequest(request);
    }

    /**
     * Mirror of followUser: on success it restores the not-followed label and broadcasts; on
     * failure it shows a toast only when the network is available.
     */
    private void unfollowUser(long roleId) {
        ApiParam param = new ApiParam();
        param.setResponseClazz(ApiResponse.class);
        param.setUrl(MallApiUrls.FRIENDSHIPS_DESTROY_URL);
        param.putParam("rid", roleId);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<ApiResponse>(getActivity()) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    followOrCancelFollowView.setText("添加关注");
                    followOrCancelFollowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_user_other_attention, 0, 0, 0);
                    BroadcastSender.sendProfileUpdate();
                }
            }
        }, new MyResponseErrorListener(getActivity()) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (NetworkReceiver.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), "取消关注失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sendRequest(request);
    }

    /**
     * Only type 0 for the displayed role id switches the button to chat. relation is set on the
     * calling thread, while the view changes and the contact swap are posted through runOnUiThread
     * so the update works whichever thread calls.
     */
    @Override
    public void onContactChanged(int type, final Contact contact) {
        if (type == 0 && contact.getId() == roleId) {
            relation = ACTION_CHAT;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    beFriendOrChatView.setText("发消息");
                    beFriendOrChatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
                    ProfileFragment.this.contact = contact;
                }
            });
        }

    }
    /**
     * Does nothing for the user's own profile; an empty new name falls back to the bound nickname.
     * Row 0 is refreshed, and the host must be a PersonalProfileActivity because of the cast.
     */
    public void updateNickname(String newNickname) {
        if (isOtherUser) {
            String displayName = TextUtils.isEmpty(newNickname) ? nickname : newNickname;
            if (adapter != null) adapter.notifyItemChanged(0);
            ((PersonalProfileActivity) getActivity()).editRemark(roleId, displayName);
        }
    }


    /**
     * A canceled result from the verify screen changes nothing. On RESULT_OK only the label text
     * switches to followed (the icon stays), and when from is 1 the host activity's result carries
     * type 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_FREELIST:
                if (resultCode != Activity.RESULT_OK) break;
                followOrCancelFollowView.setText("取消关注");
                if (from == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                break;
            // The result for request code 107 carries the edited signature, avatar url, sex
            // (default 1 when the extra is absent) and name. The old name is kept because, when
            // roleId is 0 or less, the cached entry is found by that name.
            case 107:
                if (resultCode == Activity.RESULT_OK){
                    signature = data.getStringExtra("extra_signature");
                    String newAvatarUrl = data.getStringExtra("extra_avatar_url");
                    if (!TextUtils.equals(avatarUrl, newAvatarUrl)) {
                        avatarUrl = newAvatarUrl;
                    }
                    sex = data.getIntExtra("user_sex", 1);
                    String oldName = nickname;
                    nickname = data.getStringExtra("user_name");
                    loadLocalProfile(oldName);
                }
                break;
        }
    }

    /**
     * Reads the cached JSON by id, or by the old name when roleId is not positive; a cache miss
     * leaves the edit unapplied.
     */
    private void loadLocalProfile(final String oldName){
        CommonUtils.executeTask(updateTask = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                return roleId > 0 ?
                        RoleProfileHandler.getRoleProfile2(AppApplication.getCurrentUserRole(activity.getInterestId2()).getId(), roleId) :
                        RoleProfileHandler.getRoleProfileByNickName(AppApplication.getCurrentUserRole(activity.getInterestId2()).getId(), oldName);
            }

            @Override
            protected void onPostExecute(String profile) {
                if(profile != null){
                    cacheProfileEdit(profile,roleId, nickname, sex, signature,avatarUrl);
                }
            }
        }, new Object[0]);
    }

    /**
     * Nickname and signature are always overwritten, even with null; sex -1 keeps the cached sex
     * and a null url keeps the cached image, so sex -1 with url null only changes the name and
     * signature. The patched response is rebound and saved under the new nickname.
     */
    private void cacheProfileEdit(String profile,long roleId,String nickname,int sex,String signature,String url){
        RolesProfileResponse rsp = GsonUtils.fromJson(profile, RolesProfileResponse.class);
        rsp.getRoles().setNickname(nickname);
        if (sex != -1)
            rsp.getRoles().setSex(sex);
        rsp.getRoles().setSignature(signature);
        if (url != null)
            rsp.getRoles().setImgPath(url);
        bindProfile(rsp);
        saveRoleProfile(AppApplication.getCurrentUserRole(activity.getInterestId2()).getId(),
                roleId, nickname, GsonUtils.toJson(rsp));
    }


    /**
     * Unregisters any earlier receiver before registering a new one, so recreating the view does
     * not leave duplicate receivers; the action string must match what senders broadcast.
     */
    private void registerReceiver(){
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (profileUpdateReceiver != null)
            localBroadcastManager.unregisterReceiver(profileUpdateReceiver);
        profileUpdateReceiver = new ProfileUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LocalBroadcastUtils.ACTION_PROFILE_UPDATE");
        localBroadcastManager.registerReceiver(profileUpdateReceiver,intentFilter);
    }

    /**
     * The role id is sent as the apply id with an empty message. On success with a friend result,
     * the button becomes chat, the follow label becomes followed and a profile update is
     * broadcast.
     */
    private void acceptFriendApply(final long roleId) {
        FriendsApplyParam param = new FriendsApplyParam(AppApplication.getAccessToken());
        param.setApiApplyId(roleId);
        param.setApiMessage("");
        ApiRequest request = new ApiRequest(param, new MyResponseListener<FriendsApplyResponse>(getActivity()) {
            @Override
            public void onResponse(FriendsApplyResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    if (response.isFriend()) {
                        relation = ACTION_CHAT;
                        beFriendOrChatView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
                        beFriendOrChatView.setText("发消息");
                        followOrCancelFollowView.setText("取消关注");
                        BroadcastSender.sendProfileUpdate();
                        CommonUtils.showToast(getActivity(),"添加好友成功");
                    }
                    // When from is 1, any successful response sets the host's result to type 1,
                    // even if the response does not report a friendship.
                    if(from == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                }
            }

        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        sendRequest(request);
    }

}

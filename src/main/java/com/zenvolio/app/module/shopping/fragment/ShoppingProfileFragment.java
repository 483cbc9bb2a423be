/*
 * Shows a shopping profile page for one role: either the signed-in user's own page with shop and
 * account menus, or another person's page with follow, friend or message buttons and a grid of
 * their circles. onCreateView reads the arguments, wires the views and listeners, then calls
 * initProfile. initProfile binds any cached profile JSON and then calls loadProfile, whose server
 * response is bound again and written back to the cache. bindProfile is the one place that decides
 * between own and other and fills the views. Edit results come back through onActivityResult and
 * patch the cached JSON. Profile-update broadcasts only set pendingRefresh, and the reload runs
 * later in onResume or when the fragment is shown again.
 */
package com.zenvolio.app.module.shopping.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.qc.QcImageActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app.module.contacts.activity.PersonalProfileActivity;
import com.zenvolio.app.module.shopping.activity.CouponsListActivity;
import com.zenvolio.app.module.shopping.activity.GoodsFootprintsActivity;
import com.zenvolio.app.module.shopping.activity.GoodsOrdersActivity;
import com.zenvolio.app.module.shopping.activity.MyShoppingAccountActivity;
import com.zenvolio.app.module.shopping.activity.MyStoreActivity;
import com.zenvolio.app.module.shopping.activity.MyTeamLevel1Activity;
import com.zenvolio.app.module.shopping.activity.OpenStoreActivity;
import com.zenvolio.app.module.shopping.activity.ShoppingInvitationFriendActivity;
import com.zenvolio.app.module.shopping.activity.address.AddressManageActivity;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app.network.restful.api.request.account.FriendshipsCreateParam;
import com.zenvolio.app.network.restful.api.request.account.FriendshipsDestroyParam;
import com.zenvolio.app.network.restful.api.request.profile.RolesProfileParam;
import com.zenvolio.app.network.restful.api.request.profile.RolesProfileResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.activity.setting.SettingActivity;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.circle.activity.CircleInfoActivity;
import com.zenvolio.core.circle.activity.CircleListActivity;
import com.zenvolio.core.collect.activity.FavoriteActivity;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.contacts.activity.FansListActivity;
import com.zenvolio.core.contacts.activity.FollowerListActivity;
import com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity;
import com.zenvolio.core.contacts.activity.UserInfoEditActivity;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.database.handler.RoleProfileHandler;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.LocalRoleProfile;
import com.zenvolio.core.feed.activity.FeedListActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsApplyResponse;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsCreateResponse;
import com.zenvolio.core.network.restful.api.request.account.RolesClub;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.circle.RolesClubListParam;
import com.zenvolio.core.network.restful.api.request.circle.RolesClubListResponse;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.view.CircleImageView;

import java.util.List;

/**
 * Every clickable panel goes through the one onClick switch on view id. ContactListener lets a
 * newly added contact switch the friend button to messaging without reloading the profile.
 */
public class ShoppingProfileFragment extends BaseFragment implements View.OnClickListener, ContactHandler.ContactListener {
    /**
     * Comes from the "roleId" argument. When it is 0 or less, cache and server lookups use
     * nickname instead. bindProfile replaces it with the server's id when the profile belongs to
     * another person.
     */
    private long roleId;
    /**
     * Starts as the "nickname" argument. bindProfile and the edit result overwrite it, so it
     * always holds the latest displayed nickname rather than the original lookup key.
     */
    private String nickname;

    /**
     * Each of the three task fields keeps only the most recently started task of its kind, and
     * onDestroy cancels whatever each one holds.
     */
    private AsyncTask saveProfileTask;
    private AsyncTask updateProfileTask;
    private AsyncTask loadProfileTask;

    private LocalBroadcastManager broadcastManager;
    private ProfileUpdateReceiver profileReceiver;
    /**
     * Set by ProfileUpdateReceiver and consumed by onResume or onHiddenChanged, which reload the
     * profile once and clear it.
     */
    private boolean pendingRefresh;

    /**
     * Read from the "from" argument. When it is 1, friend actions set an activity result with
     * "type" 1 (direct apply succeeded) or 2 (returned from the apply page).
     */
    private int from;

    /**
     * Read from the "wheat" argument. When true, the friend button always shows messaging and the
     * follow panel and divider are hidden.
     */
    private boolean chatMode;

    private ScrollView scrollView;
    private View contentPanel;
    private TextView nameText;
    private CircleImageView avatarView;
    private ImageView avatarCircleView;
    private TextView fansText;
    private TextView followersText;
    private TextView feedsCountText;
    private TextView signatureText;
    private View followPanel;
    private TextView followOrCancelText;
    private TextView beFriendOrChatText; // 加好友或发消息
    private TextView userLabelText;

    private Contact contact;
    private int relationState = -1; // 和这个人的关系
    private String avatarUrl;
    private String signature;
    private boolean isVerified; // 用户是否已通过认证
    /**
     * True when the bound profile's role id differs from the current user's role id for the
     * activity's interest.
     */
    private boolean isOtherPerson;

    private LinearLayout errorPage;

    private View bottomBar;
    /**
     * A value of 1 selects the male badge and ring drawables, and any other value selects the
     * female ones. onActivityResult defaults it to 1 when the edit result has no value.
     */
    private int sex;
    private int level;

    private TextView startStoreText;
    private TextView qrCodeText;
    private View selfMenu;  // 自己的菜单
    private LinearLayout otherMenu;
    private LinearLayout otherCircleLayout;
    /**
     * True from the start of loadProfile until its success or error callback, so a pending refresh
     * does not start a second overlapping request.
     */
    private boolean isLoading;
    /**
     * Last response passed to bindProfile. The shop menu clicks read the interest id, nickname and
     * image from it.
     */
    private RolesProfileResponse profileResponse;
    /**
     * Filled from ShoppingCartUtils.hasRolePermission on the user's own profile, and decides which
     * screen the store, QR code and account entries open.
     */
    private boolean hasStore; // 是否有店铺
    private TextView orderCountText;
    /**
     * In chatMode only the label and icon change, and bottomBar and relationState are left as they
     * are. Otherwise the relation is recorded: 1 shows the message button, and 2 or 3 show
     * add-friend. onClick later tells 2 (apply directly) apart from 3 (open the verify page). Any
     * other value leaves the label unchanged.
     */
    private void updateFriendButton(int relation) {
        if (chatMode) {
            beFriendOrChatText.setText("发消息");
            beFriendOrChatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            relationState = relation;
            switch (relation) {
                case 1:
                    beFriendOrChatText.setText("发消息");
                    beFriendOrChatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
                    break;
                case 2:
                case 3:
                    beFriendOrChatText.setText("加好友");
                    beFriendOrChatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_user_other_add, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * Sends a friend application with an empty message. This path is taken for relationState 2,
     * where no verification page is shown first.
     */
    private void applyFriend(long roleId) {
        FriendsApplyParam param = new FriendsApplyParam(AppApplication.getAccessToken());
        param.setApiApplyId(roleId);
        param.setApiMessage("");
        sendRequest(new ApiRequest(param, new MyResponseListener(getActivity()) {

            // A successful response with isFriend means the friendship now exists. The button
            // becomes messaging, the follow label becomes unfollow, and a profile-update broadcast
            // tells other screens.
            public void handleApplyResponse(FriendsApplyResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    if (response.isFriend()) {
                        relationState = 1;
                        beFriendOrChatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
                        beFriendOrChatText.setText("发消息");
                        followOrCancelText.setText("取消关注");
                        BroadcastSender.sendProfileUpdate();
                        BarcodeLauncher.showToast(getActivity(), "添加好友成功");
                    }

                    // The result is set on any successful response, even when isFriend is false,
                    // so the caller learns that an application was sent.
                    if (from == 1) {
                        Intent data = new Intent();
                        data.putExtra("type", 1);
                        getActivity().setResult(Activity.RESULT_OK, data);
                    }

                }
            }

            // The base listener works with Object, so the response is cast to its concrete type
            // and handed to the typed handler above.
            @Override
            public void onResponse(Object response) {
                handleApplyResponse((FriendsApplyResponse) response);
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

            }
        }));
    }

    /**
     * Fields are copied into a LocalRoleProfile before the task starts, so the background thread
     * only touches that object. Starting a new save replaces saveProfileTask, so onDestroy can
     * cancel only the latest save.
     */
    private void saveRoleProfile(final long myRoleId, final long roleId, final String nickName, final String profileStr) {
        final LocalRoleProfile profile = new LocalRoleProfile();
        profile.setMyRoleId(myRoleId);
        profile.setRoleId(roleId);
        profile.setRoleNickName(nickName);
        profile.setProfileStr(profileStr);
        saveProfileTask = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                RoleProfileHandler.saveRoleProfile2(profile);
                return null;
            }
        };
        BarcodeLauncher.executeTask(saveProfileTask);
    }

    /**
     * showLoading is true only when no cached profile was found or the user pressed retry. On a
     * failed background refresh the cached content stays on screen instead of being replaced by
     * the error page.
     */
    private void loadProfile(long roleId, String nickname, final boolean showLoading) {
        isLoading = true;

        final RolesProfileParam param = new RolesProfileParam();
        // An id wins whenever it is positive. The nickname is used only for pages opened by name.
        if (roleId > 0) {
            param.setApiRid(roleId);
        } else {
            param.setApiNickname(nickname);
        }
        param.setApiInterestId(AppApplication.getUserRole(activity.getInterestId2()).getInterestId());
        ApiRequest request = new ApiRequest(
                param,
                new MyResponseListener(getActivity()) {
                    public void handleProfileResponse(RolesProfileResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            bindProfile(response);
                            // The cache entry is keyed by the current user's role id and the
                            // server's role id. The nickname stored is the field bindProfile has
                            // just set from the response, so a nickname lookup made later finds
                            // it.
                            saveRoleProfile(AppApplication.getUserRole(activity.getInterestId2()).getId(), response.getRoles().getId(), ShoppingProfileFragment.this.nickname, GsonUtil.toJson(response));
                        } else {
                            if (showLoading) {
                                errorPage.setVisibility(View.VISIBLE);
                                contentPanel.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                            }
                        }
                        // isLoading is cleared on both the success and failure branches, and the
                        // error listener clears it too, so a later pendingRefresh can run.
                        isLoading = false;
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleProfileResponse((RolesProfileResponse) response);
                    }
                }, new MyResponseErrorListener(getActivity()) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                isLoading = false;
                if (showLoading) {
                    errorPage.setVisibility(View.VISIBLE);
                    contentPanel.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });
        // The second argument tells sendRequest whether to show loading, matching the error-page
        // behaviour above.
        sendRequest(request, showLoading);
    }

    /**
     * Called with cached data, with server data and with locally patched data, so it must give the
     * same result when run several times on the same response.
     */
    private void bindProfile(RolesProfileResponse response) {
        profileResponse = response;
        // Own versus other is decided only here, by comparing ids. Every later branch and click
        // depends on this flag.
        isOtherPerson = response.getRoles().getId() != AppApplication.getUserRole(activity.getInterestId2()).getId();
        if (isOtherPerson) {
            // The server id is adopted so that follow, friend and circle requests work even when
            // the page was opened by nickname.
            this.roleId = response.getRoles().getId();
            if (getActivity() instanceof PersonalProfileActivity) {
                // Remark type 1 is looked up for this role. An empty remark falls back to the
                // nickname before the host activity is told, so its title is never blank.
                String remarkName = RemarksHandler.getRemark2(AppApplication.getUserRole(activity.getInterestId2()).getId(), 1, roleId + "");
                if (TextUtils.isEmpty(remarkName)) {
                    remarkName = response.getRoles().getNickname();
                }
                ((PersonalProfileActivity) getActivity()).editRemark(roleId, remarkName);
            }
            ((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).bottomMargin = ScreenUtils.dipToPx(54.0F);
            bottomBar.setVisibility(View.VISIBLE);
            otherMenu.setVisibility(View.VISIBLE);
            // Circles load without a loading indicator. Only other people's pages show the circle
            // grid.
            loadCircles(false);
        } else {
            // Only the owner gets tappable name and signature rows, which open the edit screen
            // through onClick.
            rootView.findViewById(R.id.name).setBackgroundResource(R.drawable.item_ground);
            rootView.findViewById(R.id.signature).setBackgroundResource(R.drawable.item_ground);
            rootView.findViewById(R.id.name).setOnClickListener(this);
            rootView.findViewById(R.id.signature).setOnClickListener(this);
            selfMenu.setVisibility(View.VISIBLE);
            hasStore = ShoppingCartUtils.hasRolePermission(response.getRoles());
            // Must run after hasStore is set, because it picks the menu entries from that flag.
            updateMyStoreMenu();
        }

        avatarUrl = response.getRoles().getImgPath();
        nickname = response.getRoles().getNickname();
        sex = response.getRoles().getSex();
        signature = response.getRoles().getSignature();
        level = response.getRoles().getLevel();
        String label = response.getRoles().getLabel();

        if (TextUtils.isEmpty(label)) {
            userLabelText.setVisibility(View.GONE);
        } else {
            userLabelText.setVisibility(View.VISIBLE);
            userLabelText.setText(label);
        }

        // The remark is applied only for other people. On the owner's page the nickname is always
        // shown.
        String remarkName = RemarksHandler.getRemark2(AppApplication.getUserRole(activity.getInterestId2()).getId(), 1, roleId + "");
        if (isOtherPerson && !TextUtils.isEmpty(remarkName)) {
            nameText.setText(remarkName);
        } else {
            nameText.setText(nickname);
        }

        // A null or empty signature shows a placeholder: a no-signature text for others and an
        // edit prompt for the owner.
        if (signature == null || signature.isEmpty()) {
            if (isOtherPerson) {
                signatureText.setText("暂无签名");
            } else {
                signatureText.setText("编辑签名");
            }
        } else {
            signatureText.setText(signature);
        }

        followersText.setText(String.valueOf(response.getDynamic().getFollowNum()));
        fansText.setText(String.valueOf(response.getDynamic().getFansNum()));
        feedsCountText.setText(String.valueOf(response.getDynamic().getFeedNum()));

        // The order count badge is shown only for counts above zero, so 0 hides it.
        if (response.getDynamic().getOrderNum() > 0) {
            orderCountText.setVisibility(View.VISIBLE);
            orderCountText.setText(String.valueOf(response.getDynamic().getOrderNum()));
        } else {
            orderCountText.setVisibility(View.GONE);
        }

        // uid 为 1000 的账号不显示性别标识
        if (response.getRoles().getUid() == 1000) {
            avatarView.setDrawableRightBottomResource(R.color.transparent);
        } else {
            avatarView.setDrawableRightBottomResource(
                    sex == 1 ? R.drawable.user_man : R.drawable.user_woman);

        }
        // The ring around the avatar follows the same sex rule as the badge: 1 gives the male ring
        // and anything else the female one.
        avatarCircleView.setImageResource(sex == 1 ? R.drawable.man_ic_line : R.drawable.women_ic_line);

        // The avatar is requested at 60 by 60 through BarcodeLauncher.getImageUrl, cached on disk,
        // shown without animation and cropped to a circle.
        Glide.with(this)
                .load(BarcodeLauncher.getImageUrl(avatarUrl, 60.0F, 60.0F))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_me_avatar)
                .dontAnimate()
                .bitmapTransform(new Transformation[]{new GlideCircleTransform(activity)})
                .into(avatarView);
        avatarView.setOnClickListener(this);
        // Friend, follow and verification controls are set only when the host is
        // PersonalProfileActivity. In other hosts the bottom bar keeps the layout's initial
        // labels.
        if (isOtherPerson && getActivity() instanceof PersonalProfileActivity) {
            if (response.getRoles().getUid() == 1000) {
                // isVerified is only ever set to true in this code, so once a uid-1000 profile is
                // bound it stays set for the life of the fragment.
                isVerified = true;
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_personal_v, 0);
            } else {
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Friends, chatMode and verified accounts all get the message button, and contact is
            // filled first so the chat intent carries this person's id, uid, image and name.
            if (response.getRoles().isFriend() || chatMode || isVerified) {
                contact.setId(response.getRoles().getId());
                contact.setUserId(response.getRoles().getUid());
                contact.setImgPath(response.getRoles().getImgPath());
                contact.setNickename(response.getRoles().getNickname());
                updateFriendButton(1);
            } else if (response.getRoles().isFollower()) {
                updateFriendButton(2);

            } else {
                updateFriendButton(3);
            }
            // Verified accounts have no follow panel. Otherwise the label reflects isFollow, and
            // onClick matches these exact label strings to decide between following and
            // unfollowing.
            if (isVerified) {
                followPanel.setVisibility(View.GONE);
            } else if (response.getRoles().isFollow()) {
                followOrCancelText.setText("取消关注");
                followOrCancelText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.shopping_personne_transaction_care_less, 0, 0, 0);
            } else {
                followOrCancelText.setText("添加关注");
                followOrCancelText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.shopping_user_other_attention, 0, 0, 0);
            }
        }
    }

    /**
     * Used after an edit returns. It reads the cached JSON by roleId, or by the old nickname when
     * roleId is 0 or less, because the nickname field may already hold the new name. It then
     * merges in the current field values. The arguments -1 and null mean the cached value is kept.
     */
    private void loadCachedProfile(final String oldNickname,
                                   final int picturesNum,
                                   final int videosNum,
                                   final int favoriteNum,
                                   final String backgroundImgPath) {
        updateProfileTask = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String profileJson;
                // The lookup rule is the same as in initProfile and loadProfile: a positive roleId
                // wins over the nickname.
                if (roleId > 0) {
                    profileJson = RoleProfileHandler.getRoleProfile2(
                            AppApplication.getUserRole(activity.getInterestId2()).getId(), roleId);
                } else {
                    profileJson = RoleProfileHandler.getRoleProfileByNickName(
                            AppApplication.getUserRole(activity.getInterestId2()).getId(), oldNickname);
                }
                return profileJson;
            }

            @Override
            protected void onPostExecute(String o) {
                // When nothing is cached nothing is patched. The edited values already shown by
                // onActivityResult stay on screen unsaved.
                if (o != null) {
                    updateProfile(o, roleId, nickname, sex, signature, avatarUrl,
                            picturesNum, videosNum, favoriteNum, backgroundImgPath);
                }
            }
        };
        BarcodeLauncher.executeTask(updateProfileTask);
    }

    /**
     * Nickname and signature are always overwritten, while sex, avatar, counts and background are
     * overwritten only when not -1 or null. For example, after a profile edit the call passes -1
     * for pictures, videos and favorites, so the cached counts survive and only the edited fields
     * change. The merged response is bound and saved back.
     */
    private void updateProfile(String profileJson, long roleId, String nickname, int sex, String signature, String avatarUrl,
                               int picturesNum, int videosNum, int favoriteNum, String backgroundImgPath) {
        RolesProfileResponse response = GsonUtil.fromJson(profileJson, RolesProfileResponse.class);
        response.getRoles().setNickname(nickname);
        if (sex != -1) {
            response.getRoles().setSex(sex);
        }
        response.getRoles().setSignature(signature);
        if (avatarUrl != null) {
            response.getRoles().setImgPath(avatarUrl);
        }
        if (picturesNum != -1) {
            response.getDynamic().setPicturesNum(picturesNum);
        }
        if (videosNum != -1) {
            response.getDynamic().setVideosNum(videosNum);
        }
        if (favoriteNum != -1) {
            response.getDynamic().setFavoriteNum(favoriteNum);
        }
        if (backgroundImgPath != null) {
            response.getRoles().setBackgroundImgPath(backgroundImgPath);
        }
        bindProfile(response);
        saveRoleProfile(AppApplication.getUserRole(activity.getInterestId2()).getId(), roleId, nickname, GsonUtil.toJson(response));
    }

    /**
     * Lays clubs out three per row: i walks the list and j is the column, reset to 0 whenever i is
     * a multiple of 3. With five clubs, rows are created at i = 0 and i = 3, and the second row
     * fills only columns 0 and 1.
     */
    private void showCircles(List<RolesClub> list) {
        LinearLayout lineLl = null;
        View view;
        RolesClub club;
        ImageView clubIv = null;
        TextView clubTv = null;
        int i = 0;
        int j = 0;
        // Clearing first keeps repeated loads from stacking duplicate rows.
        otherCircleLayout.removeAllViews();
        while (i < list.size()) {
            club = list.get(i);
            if (i % 3 == 0) {
                lineLl = (LinearLayout) inflater.inflate(R.layout.list_item_line_circle_personal, null);
                otherCircleLayout.addView(lineLl);
                // Every row after the first gets a top margin, so the first row sits flush with
                // the section header.
                if (otherCircleLayout.getChildCount() != 1) {
                    ((LinearLayout.LayoutParams) lineLl.getLayoutParams()).topMargin = getResources().getDimensionPixelSize(R.dimen.buyer_page_vertical_padding_top);
                }
                j = 0;
            }
            switch (j) {
                case 0:
                    view = lineLl.findViewById(R.id.llClub1);
                    clubTv = (TextView) view.findViewById(R.id.tvClub1);
                    clubIv = (ImageView) view.findViewById(R.id.ivClub1);
                    break;
                case 1:
                    view = lineLl.findViewById(R.id.llClub2);
                    clubTv = (TextView) view.findViewById(R.id.tvClub2);
                    clubIv = (ImageView) view.findViewById(R.id.ivClub2);
                    break;
                case 2:
                    view = lineLl.findViewById(R.id.llClub3);
                    clubTv = (TextView) view.findViewById(R.id.tvClub3);
                    clubIv = (ImageView) view.findViewById(R.id.ivClub3);
                    break;
                default:
                    view = null;
                    clubTv = null;
                    clubIv = null;
                    break;
            }
            // Each filled slot is made visible explicitly and gets its click listener, name and 34
            // by 34 circular image.
            view.setVisibility(View.VISIBLE);
            setClubClickListener(view, club);
            clubTv.setText(club.getClub().getClubName());
            Glide.with(this)
                    .load(BarcodeLauncher.getImageUrl(club.getClub().getImgPath(), 34.0F, 34.0F))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_circle)
                    .dontAnimate()
                    .bitmapTransform(new Transformation[]{new GlideCircleTransform(activity)})
                    .into(clubIv);
            i++;
            j++;
        }
    }
    /**
     * Opens the circle detail page with the club id and the chat channel id that
     * ChatActivity.getClubChannelId derives from that id.
     */
    private void setClubClickListener(View view, final RolesClub mRolesClub) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CircleInfoActivity.class);
                intent.putExtra("apiCid", mRolesClub.getClub().getId());
                intent.putExtra("channel_id", ChatActivity.getClubChannelId(mRolesClub.getClub().getId()));
                ShoppingProfileFragment.this.startActivity(intent);
            }
        });
    }
    /**
     * Asks for the role's home-page circles, up to 100 of them, with timestamp 0 for the first
     * page. A failed response, an empty or null list, and a network error all show the same
     * empty-circle text.
     */
    private void loadCircles(boolean showLoading) {
        RolesClubListParam param = new RolesClubListParam(AppApplication.getAccessToken());
        param.setApiIsHomePage(true);
        param.setApiNumber(100);
        param.setApiRid(roleId);
        param.setApiQueryTimestamp(0L);
        sendRequest(new ApiRequest(
                        param,
                        new MyResponseListener(activity) {
                            public void handleClubListResponse(RolesClubListResponse response) {
                                super.onResponse(response);
                                if (!response.isSuccess()) {
                                    rootView.findViewById(R.id.tvCircleEmptyText).setVisibility(View.VISIBLE);
                                } else {
                                    List<RolesClub> list = response.getRolesClubs();
                                    if (list != null && list.size() > 0) {
                                        otherCircleLayout.setVisibility(View.VISIBLE);
                                        showCircles(list);
                                    } else {
                                        rootView.findViewById(R.id.tvCircleEmptyText).setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onResponse(Object response) {
                                handleClubListResponse((RolesClubListResponse) response);
                            }
                        },
                        new MyResponseErrorListener(activity) {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                super.onErrorResponse(error);
                                rootView.findViewById(R.id.tvCircleEmptyText).setVisibility(View.VISIBLE);
                            }
                        }), showLoading
        );
    }

    /**
     * With a store, the team entry and QR code are shown and the store entry opens the shop.
     * Without one, the open-store entry is shown only when the default interest id is 0 or the
     * interest's operate type is 15, and otherwise its row is hidden. The QR code is hidden either
     * way.
     */
    private void updateMyStoreMenu() {
        if (hasStore) {
            rootView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tvMyTeam).setVisibility(View.VISIBLE);
            startStoreText.setText("我的小店");
            qrCodeText.setVisibility(View.VISIBLE);
        } else {
            if (BarcodeLauncher.getDefaultInterestId((Context) activity) == 0 || AppApplication.getUserRole(activity.getInterestId2()).getInterest().getOperateType() == 15) {
                rootView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                startStoreText.setText("我要开店");
            } else {
                rootView.findViewById(R.id.line2).setVisibility(View.GONE);
            }
            qrCodeText.setVisibility(View.GONE);
        }
    }

    /**
     * On success the label flips to unfollow and a profile-update broadcast is sent. If the server
     * reports the two are now friends (PersonalProfileActivity host only), the button switches to
     * messaging.
     */
    private void followUser(long roleId) {
        FriendshipsCreateParam param = new FriendshipsCreateParam(AppApplication.getAccessToken());
        param.setApiRid(roleId);
        sendRequest(new ApiRequest(param, new MyResponseListener(getActivity()) {
            @Override
            public void onResponse(Object response) {
                handleFollowResponse((FriendshipsCreateResponse) response);
            }

            public void handleFollowResponse(FriendshipsCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    followOrCancelText.setText("取消关注");
                    followOrCancelText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.shopping_personne_transaction_care_less, 0, 0, 0);
                    BroadcastSender.sendProfileUpdate();
                    if (getActivity() instanceof PersonalProfileActivity && response.isFriend()) {
                        relationState = 1;
                        beFriendOrChatText.setText("发消息");
                        beFriendOrChatText.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
                        BarcodeLauncher.showToast(getActivity(), "你们已经是好友了，开始愉快的聊天吧");
                    }
                }
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // The failure toast is shown only when the network is available, so an offline
                // failure gets only the base listener's handling.
                if (NetworkReceiver.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * On success the label returns to follow and a profile-update broadcast is sent. The friend
     * button is left as it was.
     */
    private void unfollowUser(long roleId) {
        FriendshipsDestroyParam param = new FriendshipsDestroyParam(AppApplication.getAccessToken());
        param.setApiRid(roleId);
        sendRequest(new ApiRequest(param, new MyResponseListener(getActivity()) {

            public void handleUnfollowResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    followOrCancelText.setText("添加关注");
                    followOrCancelText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.shopping_user_other_attention, 0, 0, 0);
                    BroadcastSender.sendProfileUpdate();
                }
            }

            @Override
            public void onResponse(Object response) {
                handleUnfollowResponse((ApiResponse) response);
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (NetworkReceiver.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * Sends the current profile fields to the edit screen with request code 1. onActivityResult
     * reads back the signature, avatar URL, sex and name extras.
     */
    private void openProfileEdit() {
        Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
        intent.putExtra("role_id", roleId);
        intent.putExtra("extra_signature", signature);
        intent.putExtra("extra_avatar_url", avatarUrl);
        intent.putExtra("user_name", nickname);
        intent.putExtra("user_sex", sex);
        intent.putExtra("extra_level", level);
        intent.putExtra("extra_other_people", isOtherPerson);
        startActivityForResult(intent, 1);
    }

    /**
     * Called before the view is built. From API 19 the top view gets the status-bar drawable, and
     * below that a transparent colour.
     */
    public void updateStatusBar() {
        // The host must be a TitleBarActivity, because the cast is unchecked. When the fragment is
        // not yet attached, nothing happens.
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                ((TitleBarActivity) activity).setTopViewBackgroundResource(R.drawable.appbar_bg_only_status_bar);
            } else {
                ((TitleBarActivity) activity).setTopViewBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Only type 0 events for the displayed role matter. relationState changes at once, while the
     * label, icon and stored contact are posted to the UI thread. Replacing contact means a later
     * chat click sends the listener's contact.
     */
    @Override
    public void onContactChanged(int type, final Contact contact) {
        if (type == 0) {
            if (contact.getId() == roleId) {
                relationState = 1;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        beFriendOrChatText.setText("发消息");
                        beFriendOrChatText.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.shopping_personne_transaction_care_news, 0, 0, 0);
                        ShoppingProfileFragment.this.contact = contact;
                    }
                });
            }
        }
    }

    /**
     * 本地修改备注
     */
    public void updateNickname(String newName) {
        // Remarks apply only to other people. An empty new name restores the nickname, and the
        // host is cast to PersonalProfileActivity to update its remark.
        if (isOtherPerson) {
            if (TextUtils.isEmpty(newName)) {
                newName = nickname;
            }
            nameText.setText(newName);
            ((PersonalProfileActivity) getActivity()).editRemark(roleId, newName);
        }
    }

    /**
     * Request 1 is the profile edit, 4 carries media counts, and 5 is the friend-apply page. Codes
     * 2, 3, 6 and 100 used in onClick need no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The signature placeholder rule matches bindProfile, so an empty edited
                    // signature shows the same prompt.
                    signature = data.getStringExtra("extra_signature");
                    if (signature == null || signature.isEmpty()) {
                        if (isOtherPerson) {
                            signatureText.setText("暂无签名");
                        } else {
                            signatureText.setText("编辑签名");
                        }
                    } else {
                        signatureText.setText(signature);
                    }

                    String newAvatarUrl = data.getStringExtra("extra_avatar_url");
                    // The avatar is reloaded only when the URL actually changed, which avoids a
                    // flicker through the placeholder.
                    boolean avatarUrlChanged = !TextUtils.equals(avatarUrl, newAvatarUrl);
                    if (avatarUrlChanged) {
                        avatarUrl = newAvatarUrl;
                        Glide.with(this)
                                .load(BarcodeLauncher.getImageUrl(avatarUrl, 60.0F, 60.0F))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.placeholder_me_avatar)
                                .dontAnimate()
                                .bitmapTransform(new Transformation[]{new GlideCircleTransform(activity)})
                                .into(avatarView);
                    }

                    sex = data.getIntExtra("user_sex", 1);
                    // The old nickname is kept so loadCachedProfile can still find a cache entry
                    // that was stored under the previous name.
                    String oldNickName = nickname;
                    nickname = data.getStringExtra("user_name");
                    nameText.setText(nickname);

                    // -1 and null tell updateProfile to keep the cached counts and background, and
                    // to patch only the edited fields.
                    loadCachedProfile(
                            oldNickName,
                            -1,
                            -1,
                            -1,
                            null
                            );
                }

                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // The counts are merged only when both extras are present. If either is
                    // missing, the whole update is skipped.
                    int videosNum = data.getIntExtra("extra_video_count", -1);
                    int picturesNum = data.getIntExtra("extra_image_count", -1);
                    if (videosNum != -1 && picturesNum != -1) {
                        loadCachedProfile(
                                nickname,
                                picturesNum,
                                videosNum,
                                -1,
                                null
                        );
                    }
                }
                break;
            case 5: // 好友申请页面返回
                // The label is set to unfollow whatever the result code, and the host result is
                // set only when from is 1.
                followOrCancelText.setText("取消关注");
                if (from == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.avatar:
                // A tap on another person's avatar opens the image viewer with a 60 by 60 preview
                // and the full URL. A tap on the owner's avatar opens the profile editor.
                if (isOtherPerson) {
                    BarcodeLauncher.showImage(getActivity(), BarcodeLauncher.getImageUrl(avatarUrl, 60.0F, 60.0F),
                            avatarUrl, true);
                } else {
                    openProfileEdit();
                }
                break;
            case R.id.name:
            case R.id.signature:
                if (!isOtherPerson)
                    openProfileEdit();
                break;
            case R.id.followersPanel:
                intent = new Intent(getActivity(), FollowerListActivity.class);
                intent.putExtra("role_id", roleId);
                startActivityForResult(intent, 2);
                break;
            case R.id.fansPanel:
                intent = new Intent(getActivity(), FansListActivity.class);
                intent.putExtra("role_id", roleId);
                startActivityForResult(intent, 3);
                break;
            case R.id.feedsPanel:
                intent = new Intent(activity, FeedListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", roleId);
                intent.putExtra("name", nickname);
                intent.putExtra("extra_title", "动态");
                // The feed list opens with type 1, this role's id and name, and request code 100.
                startActivityForResult(intent, 100);
                break;
            case R.id.tvStartStore:
                // These shop entries read profileResponse, so they rely on bindProfile having run
                // at least once.
                if (hasStore) {
                   intent = MyStoreActivity.newIntent(getActivity(),
                           roleId,
                           profileResponse.getRoles().getInterestId(),
                           profileResponse.getRoles().getNickname(),
                           profileResponse.getRoles().getImgPath());
                    startActivity(intent);
                } else {
                    intent = OpenStoreActivity.createIntent(getActivity(),
                            roleId);
                    startActivity(intent);
                }

                break;
            case R.id.tvMyTeam:
                intent = MyTeamLevel1Activity.newIntent(getActivity(), profileResponse.getRoles().getInterestId(),
                        roleId);
                startActivity(intent);
                break;
            case R.id.tvQrCode:
                if (hasStore) {
                    intent = ShoppingInvitationFriendActivity.newIntent(getActivity(),
                            roleId, profileResponse.getRoles().getInterestId(),
                            profileResponse.getRoles().getImgPath(),
                            profileResponse.getRoles().getNickname(),
                            profileResponse.getRoles().getSignature());
                    startActivity(intent);
                } else {
                    // Only this branch checks for a missing profile or role before opening the QR
                    // code page.
                    if (profileResponse != null && profileResponse.getRoles() != null) {
                        UserRole role = profileResponse.getRoles();
                        intent = new Intent(getActivity(), QcImageActivity.class);
                        intent.putExtra("user_name", role.getNickname());
                        intent.putExtra("extra_interest_name", role.getInterestName());
                        intent.putExtra("extra_interest_id", role.getInterestId());
                        intent.putExtra("role_id", role.getId());
                        intent.putExtra("extra_image_path", role.getImgPath());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tvMyAccount:
                if (hasStore) {
                    intent = MyShoppingAccountActivity.createIntent(getActivity(),
                            profileResponse.getRoles().getInterestId(), roleId);
                    startActivity(intent);
                } else {
                    intent = CouponsListActivity.newIntent(getActivity(),
                            profileResponse.getRoles().getInterestId(), roleId);
                    startActivity(intent);
                }
                break;
            case R.id.tvMyOrder:
                intent = GoodsOrdersActivity.createIntent(getActivity(), profileResponse.getRoles().getInterestId(),
                        roleId);
                startActivity(intent);
                break;
            case R.id.tvGoodsCollection:
                startActivityForResult(new Intent(activity, FavoriteActivity.class), 6);
                break;
            case R.id.tvMyFootprint:
                intent = GoodsFootprintsActivity.createIntent(getActivity(),
                        profileResponse.getRoles().getInterestId(), roleId);
                startActivity(intent);
                break;
            case R.id.tvCircle:
                intent = new Intent(getActivity(), CircleListActivity.class);
                intent.putExtra("extra_title", "圈子");
                intent.putExtra("id", roleId);
                startActivity(intent);
                break;
            case R.id.tvAddressMgr:
                intent = new Intent(getActivity(), AddressManageActivity.class);
                startActivity(intent);
                break;
            case R.id.tvSystemSetting:
                intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.llBeFriendOrChat:
                if (chatMode) {
                    Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                    chatIntent.putExtra("from", 1);
                    chatIntent.putExtra("contact", contact);
                    chatIntent.putExtra("type", 1);
                    startActivity(chatIntent);
                } else {
                    // relationState 3 opens the verification page (the result arrives as request
                    // 5), 1 opens chat with the stored contact, and 2 applies directly. The
                    // initial -1 does nothing.
                    if (relationState == 3) {
                        Intent applyIntent = new Intent(getActivity(), FriendApplyVerifyActivity.class);
                        applyIntent.putExtra("role_id", roleId);
                        startActivityForResult(applyIntent, 5);
                    } else if (relationState == 1) {
                        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                        chatIntent.putExtra("from", 1);
                        chatIntent.putExtra("contact", contact);
                        chatIntent.putExtra("type", 1);
                        startActivity(chatIntent);
                    } else if (relationState == 2) {
                        applyFriend(roleId);
                    }
                }
                break;
            case R.id.llFollowOrCancelFollow:
                // The action is chosen by comparing the current label text, so every place that
                // sets the follow label must use exactly these two strings.
                if (followOrCancelText.getText().equals("添加关注")) {
                    // 关注
                    followUser(roleId);
                } else if (followOrCancelText.getText().equals("取消关注")) {
                    // 取消关注
                    unfollowUser(roleId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The status bar is styled before the view is built, as the updateStatusBar doc requires.
        updateStatusBar();

        // A blank Contact is created so the chat intent always has an object, even before
        // bindProfile or onContactChanged fill it.
        contact = new Contact();
        roleId = getArguments().getLong("roleId");
        nickname = getArguments().getString("nickname");
        chatMode = getArguments().getBoolean("wheat");
        from = getArguments().getInt("from");

        // The inflater field is used rather than the parameter, and the view is not attached to
        // the container.
        rootView = this.inflater.inflate(R.layout.fragment_me_business, container, false);

        contentPanel = rootView.findViewById(R.id.contentPanel);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Inside IndexActivity the title is cleared, the right icon is set and a bottom margin
        // equal to the main bottom bar height is added, so the content is not covered by that bar.
        if (activity instanceof IndexActivity) {
            IndexActivity indexActivity = (IndexActivity) activity;
            indexActivity.setTitle2("");
            indexActivity.setRightIconResource(R.drawable.shopping_profile_new);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            lp.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.main_bottom_bar_height));
            rootView.setLayoutParams(lp);
        }
        // Below KitKat the top padding is reduced by the status bar height, to match the
        // transparent top view set in updateStatusBar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            contentPanel.setPadding(0, contentPanel.getPaddingTop() - BarcodeLauncher.getStatusBarHeight(activity), 0, 0);
        }
        signatureText = (TextView) rootView.findViewById(R.id.signature);
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
        avatarCircleView = (ImageView) rootView.findViewById(R.id.ivAvatarCircle);
        fansText = (TextView) rootView.findViewById(R.id.fans);
        followersText = (TextView) rootView.findViewById(R.id.followers);
        feedsCountText = (TextView) rootView.findViewById(R.id.feedsCountTv);
        nameText = (TextView) rootView.findViewById(R.id.name);

        View beFriendOrChatPanel = rootView.findViewById(R.id.llBeFriendOrChat);
        beFriendOrChatText = (TextView) rootView.findViewById(R.id.beFriendOrChat);
        orderCountText = (TextView) rootView.findViewById(R.id.tvMyOrderCount);
        selfMenu = rootView.findViewById(R.id.llSelfMenu);
        otherMenu = (LinearLayout) rootView.findViewById(R.id.llOtherMenu);
        otherCircleLayout = (LinearLayout) rootView.findViewById(R.id.otherCircleLayout);
        followPanel = rootView.findViewById(R.id.llFollowOrCancelFollow);
        followOrCancelText = (TextView) rootView.findViewById(R.id.followOrCancelFollow);
        bottomBar = rootView.findViewById(R.id.bottomBar);

        // When feed sharing is forbidden for the interest, the feeds panel is hidden, although its
        // click listener is still attached below.
        if (FunctionConfig.isForbiddenFeedShare(activity.getInterestId2())) {
            rootView.findViewById(R.id.feedsPanel).setVisibility(View.GONE);
        }

        userLabelText = (TextView) rootView.findViewById(R.id.tv_user_label);

        if (chatMode) {
            rootView.findViewById(R.id.divider).setVisibility(View.GONE);
            followPanel.setVisibility(View.GONE);
        }
        beFriendOrChatPanel.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        followPanel.setOnClickListener(this);
        rootView.findViewById(R.id.fansPanel).setOnClickListener(this);
        rootView.findViewById(R.id.followersPanel).setOnClickListener(this);
        rootView.findViewById(R.id.feedsPanel).setOnClickListener(this);

        startStoreText = (TextView) rootView.findViewById(R.id.tvStartStore);
        qrCodeText = (TextView) rootView.findViewById(R.id.tvQrCode);

        startStoreText.setOnClickListener(this);
        rootView.findViewById(R.id.tvMyAccount).setOnClickListener(this);
        rootView.findViewById(R.id.tvAddressMgr).setOnClickListener(this);
        rootView.findViewById(R.id.tvMyTeam).setOnClickListener(this);
        rootView.findViewById(R.id.tvMyOrder).setOnClickListener(this);
        rootView.findViewById(R.id.tvMyFootprint).setOnClickListener(this);
        rootView.findViewById(R.id.tvQrCode).setOnClickListener(this);
        rootView.findViewById(R.id.tvCircle).setOnClickListener(this);
        rootView.findViewById(R.id.tvGoodsCollection).setOnClickListener(this);
        rootView.findViewById(R.id.tvSystemSetting).setOnClickListener(this);

        // The receiver is unregistered in onDestroy, and the contact listener added just after is
        // removed there too, so the two registrations last as long as the fragment.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        profileReceiver = new ProfileUpdateReceiver();
        IntentFilter profileFilter = new IntentFilter();
        profileFilter.addAction("LocalBroadcastUtils.ACTION_PROFILE_UPDATE");
        broadcastManager.registerReceiver(profileReceiver, profileFilter);
        ContactHandler.getInstance().addListener(this);

        errorPage = (LinearLayout) rootView.findViewById(R.id.error_page);
        // Retry hides the error page, shows the content again and reloads with showLoading true.
        errorPage.addView(EmptyViewFactory.createEmptyView(this.inflater, R.drawable.reload, "加载失败，请重新加载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPage.setVisibility(View.GONE);
                contentPanel.setVisibility(View.VISIBLE);
                loadProfile(roleId, nickname, true);
            }
        }, "重新加载"));
        // The views must all be looked up before this call, because cached data may be bound as
        // soon as the background read finishes.
        initProfile();
        return rootView;
    }

    /**
     * Reads the cached profile off the main thread, binds it if one exists, and then always asks
     * the server. If a cache entry existed the request runs silently; if not, it shows loading, so
     * the error page appears only when there is nothing to show.
     */
    private void initProfile() {
        loadProfileTask = new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                String profileJson;
                if (roleId > 0) {
                    profileJson = RoleProfileHandler.getRoleProfile2(
                            AppApplication.getUserRole(activity.getInterestId2()).getId(), roleId);
                } else {
                    profileJson = RoleProfileHandler.getRoleProfileByNickName(
                            AppApplication.getUserRole(activity.getInterestId2()).getId(), nickname);
                }
                return profileJson;
            }

            @Override
            protected void onPostExecute(String o) {
                if (o != null) {
                    RolesProfileResponse response = GsonUtil.fromJson(o, RolesProfileResponse.class);
                    bindProfile(response);
                }
                if (o != null) {
                    loadProfile(roleId, nickname, false);
                } else {
                    loadProfile(roleId, nickname, true);
                }
            }
        };
        BarcodeLauncher.executeTask(loadProfileTask);
    }

    /**
     * AsyncTask does not call onPostExecute for a cancelled task, so cancelling here stops the
     * background tasks from binding into destroyed views.
     */
    @Override
    public void onDestroy() {
        ContactHandler.getInstance().removeListener(this);
        if (loadProfileTask != null) {
            loadProfileTask.cancel(true);
        }
        if (saveProfileTask != null) {
            saveProfileTask.cancel(true);
        }
        if (updateProfileTask != null) {
            updateProfileTask.cancel(true);
        }
        broadcastManager.unregisterReceiver(profileReceiver);
        super.onDestroy();
    }

    /**
     * Fragments switched by show and hide do not get onResume, so becoming visible runs the same
     * pending-refresh check.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (pendingRefresh && !isLoading) {
                pendingRefresh = false;
                loadProfile(roleId, nickname, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so several broadcasts between resumes lead to a
        // single reload.
        if (pendingRefresh && !isLoading) {
            pendingRefresh = false;
            loadProfile(roleId, nickname, false);
        }
    }

    /**
     * Only flags a refresh. The reload waits until the fragment is resumed or shown and no load is
     * in progress.
     */
    class ProfileUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            pendingRefresh = true;
        }
    }

}

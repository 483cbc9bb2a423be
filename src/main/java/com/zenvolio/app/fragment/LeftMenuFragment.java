/*
 * Shows the user's roles for every interest except the current one as a drawer menu, switches to a
 * chosen role, and blurs the screen content behind the drawer. Once the views are found, the roles
 * are read and filtered on a background task. The results then become RoleMenuItems inside a
 * RoleMenuView that calls back into this fragment. A role switch cancels earlier sync requests,
 * resets that role's unread counts, fetches its friends into local storage and restarts
 * IndexActivity. The switchingRole flag and disabled touch stay in place until onResume clears
 * them. Local broadcasts can trigger reloads or switches from elsewhere in the app.
 */
package com.zenvolio.app.fragment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.util.StackBlur;
import com.zenvolio.app.menu.MenuItem;
import com.zenvolio.app.menu.RoleMenuItem;
import com.zenvolio.app.menu.RoleMenuView;
import com.zenvolio.app.menu.RoleSelectListener;
import com.zenvolio.app3023.R;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.bean.RoleNewsCount;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.ConversationHandler;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.database.handler.UserRoleDbHelper;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllResponse;
import com.zenvolio.core.network.restful.api.request.account.RoleFriend;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.PinyinUtil;
import com.zenvolio.core.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment passes itself to RoleMenuView twice, once as the RoleSelectListener and once as the
 * MenuCallback, so selections and item views both come back here.
 */
public class LeftMenuFragment extends BaseFragment implements RoleSelectListener,
        RoleMenuView.MenuCallback {

    private DrawerLayout drawerLayout;

    private LinearLayout drawerContainer;
    private RoleMenuView roleAdapter;
    private ScrollView scrollLayout;
    private View closeButton;

    private LocalBroadcastManager broadcastManager;
    private ActionReceiver actionReceiver;

    /**
     * Set by the update broadcast and cleared by applyPendingUpdate, so each request causes one
     * refresh of the existing menu.
     */
    private boolean pendingUpdate;
    /**
     * Blocks a second role switch while one is in flight; only onResume sets it back to false.
     */
    private boolean switchingRole;

    private ImageView overlayImage;
    private ObjectAnimator overlayAnimator;
    /**
     * Holds the latest role loading task so onDestroy can cancel it.
     */
    private AsyncTask roleTask;
    /**
     * Holds the latest blur task so a new capture or onDestroy can cancel it.
     */
    private AsyncTask blurTask;

    /**
     * Rebuilt by showRoles; its size is also the divisor that turns the scroll child's height into
     * a per-item height.
     */
    private List<RoleMenuItem> roleItems = new ArrayList<>();

    private View rootView;

    /**
     * Downscales the capture to half size before blurring, which makes the blur cheaper; a null
     * bitmap returns null, and onBlurred then shows nothing.
     */
    private BitmapDrawable blurBitmap(Bitmap bitmap, View contentView) {
        if (bitmap == null) return null;

        float radius = 20;
        float ratio = 1f / 2f;

        // The size comes from the measured size times one half, truncated by the int cast: a 1081
        // by 1920 view gives a 540 by 960 bitmap.
        Bitmap scaled = Bitmap.createBitmap(
                (int) (contentView.getMeasuredWidth() * ratio),
                (int) (contentView.getMeasuredHeight() * ratio),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(scaled);
        // The translate comes before the scale, so the offset is in half-size pixels; the view's
        // left and top corner lands at the bitmap origin.
        canvas.translate(-contentView.getLeft() * ratio, -contentView.getTop() * ratio);
        canvas.scale(ratio, ratio);

        Paint paint = new Paint();
        // Bitmap filtering smooths the half-size copy drawn below.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        // The blur runs on the small bitmap with a radius of 20, and the result replaces the
        // reference to the full-size capture.
        bitmap = StackBlur.stackBlur(scaled, (int) radius, true);
        return new BitmapDrawable(contentView.getResources(), bitmap);
    }

    /**
     * 同步角色朋友
     *
     * @param roleGroup 角色
     */
    private void syncRoleFriends(final UserRole roleGroup) {
        // Copied to finals because both the response callback and the background task read them
        // after this method returns.
        final String avatarUrl = roleGroup.getImgPath();
        final long interestId = roleGroup.getInterestId();
        final long roleId = roleGroup.getId();
        // The request carries the access token and the target role's id as the api rid.
        FriendsAllParam param = new FriendsAllParam(AppApplication.getAccessToken());
        param.setApiRid(roleId);
        final ApiRequest<FriendsAllResponse> request = new ApiRequest<>(param,
                new MyResponseListener<FriendsAllResponse>(getActivity(), false) {
                    @Override
                    public void onResponse(FriendsAllResponse response) {
                        super.onResponse(response);
                        // Only a successful response changes storage; errors leave the role's
                        // stored contacts as they were.
                        if (response.isSuccess()) {
                            final List<RoleFriend> friends = response.getFriends();
                            final List<Contact> contactList = new ArrayList<Contact>();
                            AsyncTask task = new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object... params) {
                                    // Runs off the main thread: the new role's avatar becomes the
                                    // saved avatar and the avatar of the logged-in username in
                                    // account history.
                                    PrefsUtil.putString("avatar_url", avatarUrl);
                                    HistoryAccountHandler.updateUserImg(
                                            PrefsUtil.getString("login_username", null), avatarUrl);

                                    if (null != friends) {
                                        for (RoleFriend f : friends) {
                                            Contact contact = new Contact();
                                            // Here and below, zero or null fields count as absent
                                            // and leave the contact's defaults in place.
                                            if (0 != f.getAddTime()) {
                                                contact.setAddtime(f.getAddTime());
                                            }

                                            if (f.getSource() != 0) {
                                                contact.setSource(f.getSource());
                                            }

                                            UserRole role = f.getRole();
                                            // A friend without a role is skipped, and the other
                                            // contacts of this role are still stored.
                                            if (role == null) {
                                                continue;
                                            }
                                            contact.setId(role.getId());

                                            if (role.getImgPath() != null) {
                                                contact.setImgPath(role.getImgPath());
                                            }

                                            if (0 != role.getBirthdate()) {
                                                contact.setBirthdate(role.getBirthdate());
                                            }

                                            if (role.getNickname() != null) {
                                                contact.setNickename(role.getNickname());
                                                // The section title is the uppercased first pinyin
                                                // initial of the nickname; when CommonUtils.isLetter
                                                // rejects it, for example for a digit, the contact
                                                // is filed under "#".
                                                contact.setTitle("" + PinyinUtil.toPinyinInitials(contact.getNickename()).toUpperCase().charAt(0));
                                                if (!CommonUtils.isLetter(contact.getTitle())) {
                                                    contact.setTitle("#");
                                                }
                                            }

                                            if (0 != role.getInterestId()) {
                                                contact.setInterestId(role.getInterestId());
                                            }

                                            if (role.getSex() != 0) {
                                                contact.setSex(role.getSex());
                                            }

                                            if (role.getLevel() != 0) {
                                                contact.setLevel(role.getLevel());
                                            }

                                            if (0 != role.getUid()) {
                                                contact.setUserId(role.getUid());
                                            }

                                            // Every contact is tagged with the switching role's
                                            // id, which scopes the delete and save below to that
                                            // role.
                                            contact.setMyRoleId(roleId);
                                            contact.setLabel(role.getLabel());

                                            contactList.add(contact);
                                        }
                                    }
                                    // Deleting first replaces the role's whole contact set; a null
                                    // or empty friend list leaves the role with no stored
                                    // contacts.
                                    ContactHandler.getInstance().deleteAll(roleId);
                                    if (contactList.size() != 0) {
                                        ContactHandler.getInstance().saveContactList(contactList,
                                                roleId);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    // Sent only after the storage work ends, so listeners read the
                                    // new contacts; it goes through the application context and
                                    // does not use the fragment.
                                    Intent i = new Intent("com.zenvolio.app.contactsupdate");
                                    i.putExtra("intrest_id", interestId);
                                    LocalBroadcastManager.getInstance(AppApplication.getContext())
                                            .sendBroadcast(i);
                                }
                            };
                            CommonUtils.executeAsyncTask(task, new Object[0]);
                        }
                    }
                },
                new MyResponseErrorListener(getActivity(), false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
        // The shared tag lets the next onRoleSelected cancel this request through cancelAll before
        // it starts its own sync.
        RequestManager.add(request, "LeftMenuFragment_volley_request_tag_change_role", roleGroup.getId());
    }

    /**
     * Empties the container and the item list, then adds one item per role, titled by its interest
     * name, before building a new RoleMenuView; the host must be an IndexActivity for the cast.
     */
    private void showRoles(List<UserRole> roleGroup) {
        if (drawerContainer != null)
            drawerContainer.removeAllViews();

        roleItems.clear();

        for (UserRole group : roleGroup) {
            RoleMenuItem item = new RoleMenuItem(group.getInterest().getIname(), R.drawable.ic_launcher, group);
            roleItems.add(item);
        }

        roleAdapter = new RoleMenuView((IndexActivity) getActivity(), roleItems, this, drawerLayout, this);
    }

    /**
     * With showRolesOnly false the menu is rebuilt through showRoles; with true only an existing
     * adapter is refreshed, and nothing happens when none exists yet.
     */
    private void loadRoles(final boolean showRolesOnly) {
        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {
                return queryRoles(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onRolesLoaded((List<UserRole>) o);
            }

            protected List<UserRole> queryRoles(Object... params) {
                List<UserRole> roleNewsCount = AppApplication.getUserRoles();
                List<UserRole> roleGroups = new ArrayList<>();

                // 过滤掉当前兴趣的角色
                for (UserRole roleGroup : roleNewsCount) {
                    // With roles of interests 3, 5 and 7 and current interest 5, only 3 and 7
                    // remain; if the fragment is detached, every role is skipped and the list is
                    // empty.
                    if (getActivity() == null || roleGroup.getInterestId() ==
                            CommonUtils.getCurrentInterestId(getActivity())) {
                        continue;
                    }
                    roleGroups.add(roleGroup);
                }
                return roleGroups;
            }

            protected void onRolesLoaded(List<UserRole> roleGroups) {
                if (roleGroups != null) {
                    if (!showRolesOnly) {
                        showRoles(roleGroups);
                    } else if (roleAdapter != null) {
                        roleAdapter.refreshRoles();
                    }
                }
            }
        };

        // Stored before starting so a destroy during the query can cancel it.
        roleTask = task;
        CommonUtils.executeAsyncTask(task, new Object[0]);
    }

    @Override
    public RoleSelectListener prepareSelection(MenuItem item, RoleSelectListener presenter, int position) {
        RoleSelectListener selected = this;
        if (!TextUtils.isEmpty(item.getTitle())) {
            switch (item.getTitle()) {
                case "Close":
                    selected = presenter;
                    break;
            }
        }
        return selected;
    }

    public void applyPendingUpdate() {
        if (pendingUpdate) {
            pendingUpdate = false;
            loadRoles(true);
        }
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * With no container yet, the view is dropped.
     */
    @Override
    public void addItemView(View v) {
        if (drawerContainer != null)
            drawerContainer.addView(v);
    }

    @Override
    public void onItemsShown() {
    }

    /**
     * 切换角色调用这个函数
     */
    @Override
    public void onRoleSelected(final UserRole roleGroup, boolean liewai) {
        // The network check comes before the switching guard, so a toast shows even while a switch
        // is in flight.
        if (!NetworkReceiver.isNetworkAvailable()) {
            CommonUtils.showToast(activity, "网络连接异常");
            return;
        }
        if (switchingRole) return;
        // A role with status 2 is refused with a toast saying the user is frozen, and no lock is
        // set.
        if (roleGroup.getStatus() == 2) {
            Toast.makeText(getActivity(), "该用户被冻结，不能切换到此用户", Toast.LENGTH_SHORT).show();
        } else {
            switchingRole = true;
            // Touch stays disabled and switchingRole stays true until onResume runs on the
            // restarted screen.
            activity.setTouchEnabled(false);

            //取消之前切换角色的网络请求
            RequestManager.cancelAll("LeftMenuFragment_volley_request_tag_change_role");
            // The user DAO session is cleared before any of the new role's data is written.
            AppApplication.getUserDaoSession().clear();

            // The target role's total and chat counts are stored as zero.
            RoleNewsCount count = new RoleNewsCount();
            count.setRoleId(roleGroup.getId());
            count.setCount(0);
            count.setChatCount(0);
            UserRoleDbHelper.saveRoleNewsCount(count);

            // The sync is asynchronous, so IndexActivity may start before the contacts are saved;
            // the contactsupdate broadcast marks when they are.
            syncRoleFriends(roleGroup);
            AppApplication.setCurrentRole(roleGroup, false);
            Intent intent = new Intent(getActivity(), IndexActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Before KitKat nothing changes; from KitKat on, a status bar of 75 pixels turns a 150 pixel
     * close button into 225 pixels with 75 of top padding, keeping its content below the bar.
     */
    protected void adjustStatusBarPadding() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        int offset = CommonUtils.getStatusBarHeight(getActivity());
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) closeButton.getLayoutParams();
        params.height += offset;
        closeButton.setLayoutParams(params);
        closeButton.setPadding(0, offset, 0, 0);
    }

    /**
     * The item height is the child's height divided by the item count. With a 1000 pixel child, 5
     * items and scrollY 650, that gives 650 / 200 - 1 = 2, one before the first visible row.
     * Negative results clamp to 0, and an unmeasured child gives 0.
     */
    public int getScrollPosition() {
        int pos = 0;
        int height = scrollLayout.getChildAt(0).getMeasuredHeight();
        if (height != 0) {
            int itemHeight = height / roleItems.size();
            pos = scrollLayout.getScrollY() / itemHeight - 1;
            if (pos < 0) pos = 0;
        }
        return pos;
    }

    /**
     * Continuing that example with a 500 pixel viewport, (500 + 650) / 200 = 5, clamped to the
     * last index 4; an unmeasured child returns the item count.
     */
    public int getVisibleIndex() {
        int height = scrollLayout.getChildAt(0).getMeasuredHeight();
        if (height == 0) return roleItems.size();

        int screenHeight = scrollLayout.getHeight();
        int itemHeight = height / roleItems.size();
        int maxVisibleIndex = (screenHeight + scrollLayout.getScrollY()) / itemHeight;
        if (maxVisibleIndex >= roleItems.size() && maxVisibleIndex > 1) {
            maxVisibleIndex = roleItems.size() - 1;
        }
        return maxVisibleIndex;
    }

    /**
     * Scrolls the list to its top and asks the adapter to hide its items.
     */
    public void scrollToTop() {
        if (drawerContainer != null) {
            scrollLayout.fullScroll(ScrollView.FOCUS_UP);
            roleAdapter.hideItems();
        }
    }

    public void refreshBackground() {
        captureBlurBackground();
    }

    @Override
    public void onSelected() {
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
    }

    /**
     * The content frame is drawn at full size on the calling thread, and only the downscale and
     * blur run in the background.
     */
    public void captureBlurBackground() {
        final View contentView = activity.findViewById(R.id.content_frame);

        // A cancelled AsyncTask skips onPostExecute, so an older blur cannot overwrite the result
        // of this capture.
        if (blurTask != null && !blurTask.isCancelled()) {
            blurTask.cancel(true);
        }

        final Bitmap bitmap = Bitmap.createBitmap(
                contentView.getWidth(), contentView.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        contentView.draw(canvas);

        AsyncTask task = new AsyncTask() {
            protected BitmapDrawable blurInBackground(Object... params) {
                return blurBitmap(bitmap, contentView);
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            protected void onBlurred(BitmapDrawable drawable) {
                // A non-null result is shown and faded in, and the menu animates the range from
                // getScrollPosition to getVisibleIndex.
                if (drawable != null) {
                    overlayImage.setVisibility(View.VISIBLE);
                    overlayImage.setImageDrawable(drawable);
                    overlayAnimator.start();
                    roleAdapter.animateRange(
                            getScrollPosition(),
                            getVisibleIndex()
                    );
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                return blurInBackground(params);
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            protected void onPostExecute(Object o) {
                onBlurred((BitmapDrawable) o);
            }
        };

        blurTask = task;
        CommonUtils.executeAsyncTask(task, new Object[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(new Intent(getActivity(), IndexActivity.class));
                    getActivity().finish();
                } else if (resultCode == 1 || resultCode == 4) {
                    loadRoles(true);
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_sliding_menu, container, false);

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Unregistering the old receiver keeps a recreated view from leaving two receivers
        // registered for the same actions.
        if (actionReceiver != null)
            broadcastManager.unregisterReceiver(actionReceiver);
        actionReceiver = new ActionReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_UPDATE");
        filter.addAction("LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_CHANGE_ROLE");
        filter.addAction("LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_JOIN_WORLD");
        broadcastManager.registerReceiver(actionReceiver, filter);

        // The overlay belongs to the host activity's layout; the animator is built once and raises
        // alpha from 0.3 to 1 over 500 ms on each blur.
        overlayImage = (ImageView) activity.findViewById(R.id.content_overlay);
        overlayAnimator = ObjectAnimator.ofFloat(overlayImage, "alpha", .3f, 1f).setDuration(500);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling both tasks stops their main-thread callbacks from touching views after the
        // fragment is destroyed.
        if (roleTask != null)
            roleTask.cancel(true);
        if (blurTask != null)
            blurTask.cancel(true);

        if (broadcastManager != null && actionReceiver != null)
            broadcastManager.unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the touch and switch lock set in onRoleSelected.
        activity.setTouchEnabled(true);
        switchingRole = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up before adjustStatusBarPadding and loadRoles, because the first
        // needs the close button and the rebuild clears the container.
        drawerContainer = (LinearLayout) rootView.findViewById(R.id.drawer_id);
        scrollLayout = (ScrollView) rootView.findViewById(R.id.scroll_layout);
        closeButton = rootView.findViewById(R.id.colse);

        adjustStatusBarPadding();
        loadRoles(false);
    }

    /**
     * Handles three actions: an update refreshes the existing menu, a change role decodes a
     * UserRole from the "obj" JSON extra and takes the same path as a menu tap, and joining a
     * world rebuilds the menu and changes the app bar icon.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_UPDATE":
                    pendingUpdate = true;
                    applyPendingUpdate();
                    break;
                case "LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_CHANGE_ROLE":
                    String json = intent.getStringExtra("obj");
                    UserRole role = GsonUtil.gson.fromJson(json, UserRole.class);
                    onRoleSelected(role, false);
                    break;
                case "LocalBroadcastUtils.ACTION_SLIDING_MENU_LEFT_JOIN_WORLD":
                    loadRoles(false);
                    ((IndexActivity) activity).setAppBarIcon(R.drawable.appbar_interest_switch_selector);
                    break;
                default:
                    break;
            }
        }
    }
}

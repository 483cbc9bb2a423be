/*
 * Shows users near the device: one location fix is taken, then the server is asked page by page
 * for nearby users, filtered by sex, and each page is appended to a list shown through the
 * adapter. The pageNo field and the LoadingFooter state work together to drive paging.
 * onLastItemVisible fetches the next page only while the footer is neither Loading nor TheEnd. The
 * right title icon opens a dialog that can switch the filter, which resets the page and the list,
 * or clear the user's footprint on the server, which resets a preference flag and closes the
 * screen.
 */
package com.zenvolio.core.contacts.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.contacts.adapter.NearbyFriendsAdapter;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.LbsNearbyUsersDestroyParam;
import com.zenvolio.core.network.restful.api.request.account.LbsNearbyUsersListParam;
import com.zenvolio.core.network.restful.api.request.account.LbsNearbyUsersListResponse;
import com.zenvolio.core.network.restful.api.request.account.LocationRoles;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.LocationHelper;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.role.RoleIntentFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NearbyUsersActivity extends TitleBarActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener {

    private LoadingFooter loadingFooter;

    /**
     * Sex filter sent with each list request: 0 after choosing see_all_tv, 1 after see_man_tv, 2
     * after see_wm_tv; it starts at 0.
     */
    private int sex;

    private NearbyFriendsAdapter adapter;

    private List<LocationRoles> locations = new ArrayList<LocationRoles>();

    private PullToRefreshListView listView;

    /**
     * Page to request next; it starts at 0, goes up only when a successful response reports more
     * pages, and goes back to 0 on a filter change.
     */
    private int pageNo;

    private Dialog dialog;

    private LocationHelper locationHelper;

    /**
     * Latitude and longitude come from the first location fix and are reused for every later page
     * and filter change.
     */
    private double latitude;

    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_nearby_friends);
        setTitle2("周边的人");
        setRightIconResource(ResourceIds.DrawableRes2.appbar_more_selector);
        locationHelper = new LocationHelper();
        // Marks a footprint flag for the current role on entry; clearFootprint writes false under
        // the same key.
        PrefsUtil.putBoolean3("foot_print" + BaseApplication.getCurrentUserRole(interestId).getId(), true);
        // The result is set to OK at once, so the caller gets OK even when the user just backs
        // out.
        setResult(RESULT_OK, getIntent());
        initViews();
        requestLocation();

    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(ResourceIds.Id.lv);
        loadingFooter = new LoadingFooter(this);
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        // Pull-to-refresh is turned off; more pages load only through onLastItemVisible.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(this);
        listView.setOnLastItemVisibleListener(this);
        adapter = new NearbyFriendsAdapter(this, 0, locations);
        listView.setAdapter(adapter);
    }

    private void requestLocation() {
        // The progress indicator stays up until the first list response or error dismisses it.
        showProgress2();
        locationHelper.startLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null fix is ignored and location stays running, so a later fix can still
                // trigger the first load.
                if (bdLocation != null) {
                    longitude = bdLocation.getLongitude();
                    latitude = bdLocation.getLatitude();
                    loadData(false);
                    // Location stops after the first usable fix, so later fixes do not send more
                    // first-page requests.
                    locationHelper.stopLocation();
                }
            }
        });
    }

    private void loadData(boolean withDialog) {

        LbsNearbyUsersListParam param = new LbsNearbyUsersListParam(BaseApplication.getAccessToken());
        param.setApiSex(sex);
        param.setApiLat(latitude);
        param.setApiLng(longitude);
        param.setApiPageNo(pageNo);
        param.setApiPageSize(20);
        // withDialog is false for the location-triggered and scroll-triggered loads and true for
        // filter changes.
        sendRequestWithProgress(new ApiRequest(param, new MyResponseListener<LbsNearbyUsersListResponse>(this) {

            @Override
            public void onResponse(LbsNearbyUsersListResponse response) {
                super.onResponse(response);
                // The empty view is installed only once a response arrives, so it does not show
                // while the first request is pending.
                showEmptyView();
                dismissProgress();
                // On failure the footer returns to Idle, so scrolling to the end again retries the
                // same pageNo.
                if (!response.isSuccess()) {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    if (response.isHasNext()) {
                        // pageNo stays put on the last page; the TheEnd state then blocks further
                        // requests from onLastItemVisible.
                        pageNo++;
                        loadingFooter.setState(LoadingFooter.State.Idle);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    }
                    locations.addAll(response.getLocations());
                    adapter.notifyDataSetChanged();

                    // This is true only after the first page. If page 0 had more, pageNo is now 1;
                    // if page 0 had no more, pageNo is still 0. A later page gives neither, for
                    // example page 1 with no more leaves pageNo at 1 and hasNext false.
                    if ((pageNo == 1 && response.isHasNext()) || (pageNo == 0 && !response.isHasNext())) {
                        listView.getRefreshableView().setSelection(0);
                    }
                }
            }
        }, new MyResponseErrorListener(this) {

            @Override
            public void onErrorResponse(VolleyError error) {
                showEmptyView();
                dismissProgress();
                super.onErrorResponse(error);
                // The footer returns to Idle after an error, so the next scroll to the end
                // retries.
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        }), withDialog);

    }

    private void showEmptyView() {
        // The null check keeps repeated responses from adding another empty view to the parent.
        if (listView.getRefreshableView().getEmptyView() == null) {
            View emptyView = EmptyViewFactory.createEmptyView(layoutInflater, ResourceIds.DrawableRes2.empty_ic_find, "你是在火星吗");
            ((ViewGroup) listView.getParent()).addView(emptyView);
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one against locations and checked against its bounds. With 3
        // users, positions 1 to 3 map to indices 0 to 2, while position 0 and position 4 (past the
        // last user) are ignored.
        if (position > 0 && position <= locations.size()) {
            startActivity(RoleIntentFactory.createRoleIntent(this, locations.get(position - 1).getRoles().getId()));
        }
    }

    @Override
    public void onRightIconClick() {
        // A new dialog is built on each click; the field keeps the latest one so onClick can
        // dismiss it.
        dialog = new Dialog(this, ResourceIds.Styles.MyDialog);
        View contentView = layoutInflater.inflate(ResourceIds.LayoutRes.dialog_nearby_friend, null);
        dialog.setContentView(contentView);
        // All four options route to this activity's onClick, which tells them apart by view id.
        dialog.findViewById(ResourceIds.Id.see_all_tv).setOnClickListener(this);
        dialog.findViewById(ResourceIds.Id.see_man_tv).setOnClickListener(this);
        dialog.findViewById(ResourceIds.Id.see_wm_tv).setOnClickListener(this);
        dialog.findViewById(ResourceIds.Id.clear_tv).setOnClickListener(this);
        Window dialogWindow = dialog.getWindow();
        // The width is four fifths of the screen, for example 1080 px gives 864 px.
        dialogWindow.setLayout(CommonUtils.getDisplayMetrics(this).widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceIds.Id.see_all_tv) {
            dialog.dismiss();
            // Choosing the filter already in use only closes the dialog and sends no request.
            if (sex != 0) {
                sex = 0;
                // The reset happens before loading so the request asks for page 0 and stale rows
                // are cleared from the list before new ones arrive.
                pageNo = 0;
                locations.clear();
                adapter.notifyDataSetChanged();
                loadData(true);

            }
        } else if (id == ResourceIds.Id.see_man_tv) {
            dialog.dismiss();
            if (sex != 1) {
                sex = 1;
                pageNo = 0;
                locations.clear();
                adapter.notifyDataSetChanged();
                loadData(true);
            }
        } else if (id == ResourceIds.Id.see_wm_tv) {
            dialog.dismiss();
            if (sex != 2) {
                sex = 2;
                pageNo = 0;
                locations.clear();
                adapter.notifyDataSetChanged();
                loadData(true);
            }
        } else if (id == ResourceIds.Id.clear_tv) {
            dialog.dismiss();
            clearFootprint();
        }
    }

    private void clearFootprint() {

        // The request carries only the access token.
        LbsNearbyUsersDestroyParam param = new LbsNearbyUsersDestroyParam(BaseApplication.getAccessToken());
        sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {

            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    PrefsUtil.putBoolean3("foot_print" +
                            BaseApplication.getCurrentUserRole(interestId).getId(), false);
                    // On success the result is OK and the screen closes; on failure a toast is
                    // shown and the screen stays open.
                    setResult(RESULT_OK, getIntent());
                    finish();

                } else {
                    CommonUtils.showToast(getApplicationContext(), "清除位置失败，请重新尝试");
                }
            }
        }, new MyResponseErrorListener(this) {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Stops location in case no usable fix arrived before the screen closed.
        locationHelper.stopLocation();
        super.onDestroy();
    }

    @Override
    public void onLastItemVisible() {
        // Skips the request while a page is loading or after the last page has arrived.
        if (loadingFooter.getState() != LoadingFooter.State.Loading &&
                loadingFooter.getState() != LoadingFooter.State.TheEnd) {
            loadingFooter.setState(LoadingFooter.State.Loading);
            loadData(false);
        }
    }
}

/*
 * Finds the device's location and lists clubs near it, 20 per page from a zero-based page index,
 * with pull-to-refresh and load-more on scroll. onCreate creates the LocationHelper, builds the
 * list and starts locating. The first fix with positive latitude and longitude is stored, locating
 * stops, and a refresh request goes out. Each returned page is sorted by distance before it is
 * merged into locationClubs, which the adapter wraps. Refresh, load-more and the return from
 * creating a club all lead to requestNearbyClubs, which uses the stored coordinates.
 */
package com.zenvolio.core.circle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.circle.adapter.LocationClubAdapter;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.circle.LbsNearbyClubsListParam;
import com.zenvolio.core.network.restful.api.request.circle.LbsNearbyClubsListResponse;
import com.zenvolio.core.network.restful.api.request.circle.LocationClub;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.LocationHelper;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NearbyCirclesActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView refreshListView;
    private LocationClubAdapter adapter;
    private LoadingFooter loadingFooter;
    private LocationHelper locationHelper;

    /**
     * Coordinates of the last accepted fix, sent with every request.
     */
    private double latitude;
    private double longitude;
    /**
     * Zero-based index of the next page to append. A refresh loads page 0 and then sets this to 1.
     * Every successful append adds one, even when the page is short.
     */
    private int pageNumber = 0;
    private List<LocationClub> locationClubs = new ArrayList<>();

    private void initListView() {
        refreshListView = (PullToRefreshListView) findViewById(ResourceIds.Id.lv);
        adapter = new LocationClubAdapter(this, 0, locationClubs);
        refreshListView.setAdapter(adapter);
        loadingFooter = new LoadingFooter(this);
        refreshListView.getRefreshableView().addFooterView(loadingFooter.getView());
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loadingFooter.getState().equals(LoadingFooter.State.Idle)) {
                    if (!refreshListView.isRefreshing()) {
                        loadingFooter.setState(LoadingFooter.State.Loading);
                        requestNearbyClubs(false, false);
                    }
                }
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestNearbyClubs(false, true);
            }
        });
        refreshListView.setOnItemClickListener(this);
    }

    /**
     * With isRefresh, page 0 is always requested and the result replaces the list; otherwise
     * pageNumber is requested and the result is appended.
     */
    private void requestNearbyClubs(boolean hasProgress, final boolean isRefresh) {
        String token = BaseApplication.getAccessToken();
        LbsNearbyClubsListParam param = new LbsNearbyClubsListParam(token);
        if (isRefresh) {
            param.setApiPageNo(0);
        } else {
            param.setApiPageNo(pageNumber);
        }
        param.setApiLat(latitude);
        param.setApiLng(longitude);
        param.setApiPageSize(20);
        // The interest id comes from the current user's role for the inherited interestId.
        param.setApiInterestId(BaseApplication.getCurrentUserRole(interestId).getInterestId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((LbsNearbyClubsListResponse)response);
            }

            protected void handleResponse(LbsNearbyClubsListResponse response) {
                super.onResponse(response);
                // These run before the success check, so the progress indicator and the pull
                // header close on both outcomes.
                setEmptyViewIfNeeded();
                hideProgress();
                refreshListView.onRefreshComplete();
                // A failed response leaves the list and pageNumber as they were and puts the
                // footer back to Idle, so scrolling to the end retries.
                if (!response.isSuccess()) {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                    return;
                }

                List<LocationClub> newClubs = response.getLocations();
                // bubble sort by distance, nearest first
                for (int i = 0; i < newClubs.size()-1; i++) {
                    // Each outer pass moves the largest remaining distance to the end, so the
                    // inner range shrinks by one each time. With zero or one clubs the outer loop
                    // does not run at all.
                    for (int j = 1; j < newClubs.size()-i; j++) {
                        if (newClubs.get(j-1).getDistance() > newClubs.get(j).getDistance()) {
                            LocationClub club = newClubs.get(j-1);
                            newClubs.set(j-1, newClubs.get(j));
                            newClubs.set(j, club);
                        }
                    }
                }
                // Sorting covers only this page, so appended pages are ordered within themselves
                // and not merged into the earlier order. After a refresh, page 0 is loaded, so the
                // next load-more asks for page 1.
                if (isRefresh) {
                    locationClubs.clear();
                    locationClubs.addAll(newClubs);
                    pageNumber = 1;
                    refreshListView.onRefreshComplete();
                } else {
                    locationClubs.addAll(newClubs);
                    pageNumber ++;
                }

                // Fewer than 20 clubs sets TheEnd, which stops further load-more requests; a full
                // page leaves the footer Idle.
                if (newClubs.size() < 20) {
                    loadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }

                adapter.notifyDataSetChanged();
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refreshListView.onRefreshComplete();
                // On a network error the footer goes back to Idle, which lets a later scroll to
                // the end retry the same page.
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        });
        sendRequestWithProgress(request, hasProgress);
    }

    /**
     * Builds the view only once, because getEmptyView is non-null after the first call. It is
     * added to the list's parent so the ListView can switch to it when there are no clubs.
     */
    private void setEmptyViewIfNeeded() {
        ListView listView = refreshListView.getRefreshableView();

        if (listView.getEmptyView() != null) {
            return;
        }

        View emptyView = EmptyViewFactory.createEmptyView(layoutInflater,
                ResourceIds.DrawableRes2.empty_ic_club, "你附近还没有圈子", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NearbyCirclesActivity.this, CircleCreateActivity.class);
                        startActivityForResult(intent, 100);
                    }
                }, "创建圈子");
        ((ViewGroup) refreshListView.getParent()).addView(emptyView);
        refreshListView.setEmptyView(emptyView);
    }

    private void startLocating() {
        // The progress indicator shown here is hidden by the response handler once the request
        // triggered by a fix returns.
        showProgress2();
        locationHelper.startLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null) {
                    return;
                }
                // Accepts only fixes whose latitude and longitude are both above zero. Zero,
                // negative and NaN values fail the test, and the listener returns while locating
                // keeps running.
                if (!(bdLocation.getLatitude() > 0) || !(bdLocation.getLongitude() > 0)) {
                    return;
                }
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                // Locating stops after the first accepted fix, so a single refresh request is
                // sent.
                locationHelper.stopLocation();
                requestNearbyClubs(false, true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // After a club is created, the location is found again and the list refreshed.
                    startLocating();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_nearby_circles);
        setTitle2("周边圈子");

        locationHelper = new LocationHelper();
        initListView();
        startLocating();
    }

    @Override
    protected void onDestroy() {
        // Stopping location here keeps the listener from firing after the activity is gone.
        locationHelper.stopLocation();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter also covers the added footer, and a tap there gives null instead of a
        // LocationClub, hence the check.
        LocationClub club = (LocationClub) parent.getAdapter().getItem(position);
        if (club == null) {
            return;
        }
        Intent intent = new Intent(this, CircleInfoActivity.class);
        // Both ids come from the Club held inside the LocationClub.
        intent.putExtra("apiCid", club.getClub().getId());
        intent.putExtra("channel_id", ChatActivity.getClubChannelId(club.getClub().getId()));
        startActivity(intent);
    }
}

/*
 * Home screen that, once the parent screens have set up the title bar layout, installs the main
 * layout and the bottom tab bar, reads launch extras and, when no location is stored yet, fetches
 * the device location. startLocation accepts the first usable fix, stops locating, passes it to
 * uploadLocation, which posts it to the nearby-users endpoint, and stores the coordinates and city
 * in preferences keyed by the current role's id, so later launches skip locating. Tab selections
 * from TabBottomTool are routed into the inherited onClick. locationHelper is created in onCreate
 * and stopped again in onDestroy.
 */
package com.zenvolio.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.InterestMenuItem;
import com.zenvolio.core.theme.ThemeManager;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LocationHelper;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.view.TabBottomTool;
import com.zenvolio.emojilibrary.util.EmojiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends TitleBarActivity implements TabBottomTool.OnItemSelect {

    /**
     * Set only when the launch intent's from extra equals sourceNotify.
     */
    protected boolean fromNotify;
    protected Intent intent;
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
    protected boolean stateFlag;

    public boolean isStateFlag() {
        return stateFlag;
    }

    public void setStateFlag(boolean stateFlag) {
        this.stateFlag = stateFlag;
    }

    /**
     * Copied from the action extra when present, otherwise left at 0.
     */
    protected int action;

    protected List<InterestMenuItem> interestMenus;
    protected List<InterestMenuItem> tabMenuItems;
    protected TabBottomTool tabBar;
    protected int currentIndex;
    protected int lastIndex;


    protected LocationHelper locationHelper;
    protected Integer[] tabBadgeCounts = new Integer[4];

    protected Handler handler;





    /**
     * Skipped for the default user. Coordinates are sent as decimal strings under lat and lng;
     * both the success and the error listener dismiss the progress shown by
     * sendRequestWithProgress.
     */
    private void uploadLocation(final double lat, final double lng) {
        if (!PendingStore.isDefaultUser()) {
            ApiParam apiParam = new ApiParam();
            apiParam.setResponseClazz(ApiResponse.class);
            apiParam.setUrl(Url.LBS_NEARBY_USERS_CREATE_URL);
            apiParam.putParam("lat", String.valueOf(lat));
            apiParam.putParam("lng", String.valueOf(lng));
            ApiRequest apiRequest = new ApiRequest(apiParam,
                    new MyResponseListener(this) {
                        public void handleResponse(ApiResponse response) {
                            super.onResponse(response);
                            dismissProgress();
                            if (response.isSuccess()) {
                            }
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((ApiResponse) response);
                        }
                    }, new MyResponseErrorListener(this) {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                            super.onErrorResponse(error);
                            dismissProgress();
                        }
                    });

            sendRequestWithProgress(apiRequest, false);
        }
    }

    private void startLocation() {
        locationHelper.startLocation(
                new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                         // A fix without an address or city is ignored and locating keeps running,
                         // waiting for a later callback.
                         if(bdLocation == null || !bdLocation.hasAddr() || TextUtils.isEmpty(bdLocation.getCity())){
                             return;
                         }
                         double latitude = bdLocation.getLatitude();
                         double longitude = bdLocation.getLongitude();
                        // Non-positive values are rejected too: latitude 31.2 with longitude 121.5
                        // passes, while longitude -74.0 is dropped and locating continues.
                        if (latitude <= 0 || longitude <= 0 ) { //只用来判断经纬度
                            return;
                        }
                        // Stopping first means only this first accepted fix is uploaded and
                        // stored.
                        locationHelper.stopLocation();
                        uploadLocation(latitude, longitude);

                        //存新地址
                        PrefsUtil.putFloat2("lng"+ BaseApplication.getCurrentUserRole(interestId).getId(), (float) longitude);
                        PrefsUtil.putFloat2("lat"+BaseApplication.getCurrentUserRole(interestId).getId(), (float) latitude);

                        PrefsUtil.putString3("location"+BaseApplication.getCurrentUserRole(interestId).getId(), bdLocation.getCity());

                    }
                }
        );
    }
    /**
     * Extras are read before the layout is set; a missing intent or missing extras leaves
     * fromNotify false and action 0.
     */
    protected void initHome() {
        intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("from")) {
                if ("sourceNotify".equals(intent.getStringExtra("from"))) {
                    fromNotify = true;
                }
            }
        }
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("action")) {
                action = intent.getIntExtra("action", 0);
            }
        }

        setContentView( ResourceIds.LayoutRes.activity_main);
        initTabBar();

        //经纬度要根据兴趣来变
        if (0 == PrefsUtil.getFloat2("lat"+BaseApplication.getCurrentUserRole(interestId).getId(), 0f)) {
            startLocation();
        }
    }

    protected void initTabBar() {
        // Menus come from the current role's interest; tabMenuItems starts empty. rgTab has to
        // exist in activity_main, which initHome sets just before this call.
        interestMenus = BaseApplication.getCurrentUserRole(interestId).getInterest().getMenuInfo();

        tabMenuItems = new ArrayList<>();
        tabBar = (TabBottomTool) findViewById(ResourceIds.Id.rgTab);
        // Selections come back through onItemSelectListener.
        tabBar.setListner(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (hasActivityOfType() && "sourceSystemNotify".equals(getIntent().getStringExtra("from"))) {
            finish();
        }
        if (1000 == CommonUtils.getShownInterestId((Context) this) && 1000 != BaseApplication.getCurrentInterestId()) {
            overridePendingTransition(ResourceIds.anim.zoom_fade_in, android.R.anim.fade_out);
        }
        EmojiManager.init(BaseApplication.getContext());
        // Both setters run before super.onCreate so that whatever they configure is in place when
        // the parent onCreate chain, including TitleBarActivity's, builds the views.
        setTransparentStatusBar(true);
        setLayoutResId(ResourceIds.LayoutRes.activity_base_main);
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which looks up the top view that this resizes.
        adjustForStatusBar();
        BaseApplication.setSkinEnabled(ThemeManager.hasCurrentTheme());
        handler=new Handler();
        locationHelper=new LocationHelper();

        initHome();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        // Locating still runs when no acceptable fix came before the screen closed.
        locationHelper.stopLocation();
        super.onDestroy();
    }


    @Override
    public void onItemSelectListener(TabBottomTool.TabChildView itemView) {
        onClick(itemView);
    }

}

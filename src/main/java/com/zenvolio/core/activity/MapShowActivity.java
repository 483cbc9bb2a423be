/*
 * Shows a place or picks the device's current place, chosen once from the launching intent. In
 * show mode the coordinates and address come from extras, and confirm hands a geo: URI to a map
 * app. In pick mode a LocationHelper reports to onReceiveLocation, which fills lat, lng and
 * address, redraws them and enables confirm. onClick reads those same fields, either to build the
 * map URI or to return them as the result. onDestroy stops the helper, which exists only in pick
 * mode.
 */
package com.zenvolio.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LocationHelper;

import java.util.Locale;

/**
 * A place on the map. With extra type 1 it shows the given lat/lng/address and can open them in
 * a map app. Otherwise it locates the device and, on confirm, returns the place as extras
 * "location" (address text), "lat" and "lng".
 */
public class MapShowActivity extends TitleBarActivity implements BDLocationListener {

    private TextView addressView;
    private TextView coordinateView;
    private TextView confirmView;
    private LocationHelper locationHelper;
    /**
     * Set once in onCreate; onClick branches on it.
     */
    private boolean showOnly;
    /**
     * With lng and address: taken from extras in show mode (0 when an extra is missing), and
     * overwritten by each location callback in pick mode.
     */
    private double lat;
    private double lng;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_map_show);
        addressView = (TextView) findViewById(ResourceIds.Id.tvMapAddress);
        coordinateView = (TextView) findViewById(ResourceIds.Id.tvMapLatLng);
        confirmView = (TextView) findViewById(ResourceIds.Id.tvMapConfirm);
        // The activity itself is the listener; onClick calls TitleBarActivity's handler first,
        // then acts only on confirm.
        confirmView.setOnClickListener(this);

        Intent intent = getIntent();
        // Any other value, including a missing extra (default 0), selects pick mode.
        showOnly = intent.getIntExtra("type", 0) == 1;
        if (showOnly) {
            setTitle2("位置信息");
            lat = intent.getDoubleExtra("lat", 0);
            lng = intent.getDoubleExtra("lng", 0);
            address = intent.getStringExtra("address");
            showPlace();
            confirmView.setText("在地图中打开");
        } else {
            setTitle2("当前位置");
            addressView.setText("正在定位...");
            confirmView.setText("确定");
            // Confirm stays disabled until a fix with a non-empty address arrives, so nothing can
            // be returned before then.
            confirmView.setEnabled(false);
            // Created only in pick mode, so onDestroy must check it for null.
            locationHelper = new LocationHelper();
            locationHelper.startLocation(this);
        }
    }

    private void showPlace() {
        addressView.setText(address);
        // Locale.US keeps a dot as the decimal separator; for example 31.2304, 121.4737 shows as
        // "31.230400, 121.473700".
        coordinateView.setText(String.format(Locale.US, "%.6f, %.6f", lat, lng));
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The callback can arrive after the screen has started closing; updating views then is
        // skipped.
        if (location == null || isFinishing()) {
            return;
        }
        lat = location.getLatitude();
        lng = location.getLongitude();
        StringBuilder sb = new StringBuilder();
        // The address is city followed by district with no separator; it stays empty when there is
        // no address info or both parts are null.
        if (location.hasAddr()) {
            if (location.getCity() != null) {
                sb.append(location.getCity());
            }
            if (location.getDistrict() != null) {
                sb.append(location.getDistrict());
            }
        }
        address = sb.toString();
        showPlace();
        // An empty address leaves confirm disabled and shows a toast, though the coordinates are
        // still shown.
        confirmView.setEnabled(!TextUtils.isEmpty(address));
        if (TextUtils.isEmpty(address)) {
            CommonUtils.showToast(this, "定位失败，请稍后再试");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != ResourceIds.Id.tvMapConfirm) {
            return;
        }
        if (showOnly) {
            // For lat 31.2, lng 121.5 and address "A B" this yields
            // "geo:31.2,121.5?q=31.2,121.5(A%20B)"; an empty address drops the label part.
            Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng
                    + (TextUtils.isEmpty(address) ? "" : "(" + Uri.encode(address) + ")"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Checking for a handler first avoids ActivityNotFoundException when no map app is
            // installed.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                CommonUtils.showToast(this, "未找到地图应用");
            }
        } else {
            Intent data = new Intent();
            // Only reachable once confirm was enabled, which means the latest callback produced a
            // non-empty address.
            data.putExtra("location", address);
            data.putExtra("lat", lat);
            data.putExtra("lng", lng);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            // Null in show mode, where no location was started.
            locationHelper.stopLocation();
        }
        super.onDestroy();
    }
}

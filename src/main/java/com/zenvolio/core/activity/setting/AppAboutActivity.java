/*
 * Fills the about screen: sets the title, shows the app name from string resources, and shows a
 * version label built from the versionName that PackageUtil returns for this package.
 */
package com.zenvolio.core.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.util.PackageUtil;

/**
 * The app's name and version.
 */
public class AppAboutActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_app_about);
        setTitle2("关于");
        ((TextView) findViewById(ResourceIds.Id.tvAppName)).setText(getString(ResourceIds.StringRes.app_name));
        ((TextView) findViewById(ResourceIds.Id.tvAppVersion)).setText("版本 " + PackageUtil.getPackageInfo(this).versionName);
    }
}

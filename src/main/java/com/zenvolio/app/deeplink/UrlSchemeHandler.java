/*
 * Turns in-app links under one fixed prefix into activity launches. The number after "/aid/" picks
 * the target by string prefix, so "/aid/19" also matches "/aid/190". Query parameters are parsed
 * into numbers, and a missing or unparsable value keeps its default. The method returns true once
 * it has started an activity and false for any other URL, so the caller can fall back to its own
 * handling. url must not be null, because startsWith is called on it.
 */
package com.zenvolio.app.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvolio.app.module.outdoors.activity.ActivityActivitiyerListActivity;
import com.zenvolio.app.module.outdoors.activity.ModulePageActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.core.jsbridge.UrlHandler;
import com.zenvolio.core.network.websocket.utils.StringUtils;
import com.zenvolio.core.video.activity.LiveListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlSchemeHandler implements UrlHandler {

    /**
     * Opens the page for an in-app link of the form .../aid/xxx?yyy&zzz.
     */
    @Override
    public boolean handleUrl(Context context, String url) {
        if (url.startsWith("http://_links.example/aid/")) {
            if (url.startsWith("http://_links.example/aid/19")) {
                Uri uri = Uri.parse(url);
                String actId = uri.getQueryParameter("actId");
                String period = uri.getQueryParameter("period");
                String activityType = uri.getQueryParameter("activityType");
                String iidStr = uri.getQueryParameter("iid");
                // actId defaults to -1 and the others to 0. Long.parseLong throws
                // NumberFormatException on null, so a missing parameter also keeps its default.
                // Example: "?actId=7&period=x" gives activity_id 7 and period 0.
                long iidact = -1;
                long aid = 0;
                long atype = 0;
                long iid = 0;
                try {
                    iidact = Long.parseLong(actId);
                } catch (NumberFormatException e) {
                }
                try {
                    aid = Long.parseLong(period);
                } catch (NumberFormatException e) {
                }
                try {
                    atype = Long.parseLong(activityType);
                } catch (NumberFormatException e) {
                }
                try {
                    iid = Long.parseLong(iidStr);
                } catch (NumberFormatException e) {
                }

                // All four extras are put as longs.
                Intent intent = new Intent(context, ActivityActivitiyerListActivity.class);
                intent.putExtra("activity_id", iidact);
                intent.putExtra("period", aid);
                intent.putExtra("activity_type", atype);
                intent.putExtra("activity_iid", iid);
                context.startActivity(intent);
                return true;
            }

            if (url.startsWith("http://_links.example/aid/24")) {
                Uri uri = Uri.parse(url);
                String iid = uri.getQueryParameter("iid");
                String moduleId = uri.getQueryParameter("moduleId");
                String moduleType = uri.getQueryParameter("moduleType");
                String moduleName = uri.getQueryParameter("moduleName");

                // The isEmpty checks skip parsing for null or empty values, which leaves these
                // defaults.
                long iiid = 0;
                int mid = 0;
                int mtype = 0;
                if (!StringUtils.isEmpty(iid)) {
                    try {
                        // A value such as "abc", or one that overflows the target type, is caught
                        // and leaves the default.
                        iiid = Long.valueOf(iid);
                    } catch (Exception e) {
                    }
                }
                if (!StringUtils.isEmpty(moduleId)) {
                    try {
                        mid = Integer.valueOf(moduleId);
                    } catch (Exception e) {
                    }
                }
                if (!StringUtils.isEmpty(moduleType)) {
                    try {
                        mtype = Integer.valueOf(moduleType);
                    } catch (Exception e) {
                    }
                }
                // Module type 3 opens the live list (LiveListActivity, as in CardActionHandler). Every
                // other type, including 0 from a missing value, opens ModulePageActivity.
                if (mtype == 3) {
                    Intent intent = new Intent(context, LiveListActivity.class);
                    context.startActivity(intent);
                } else {
                    // getQueryParameter has already decoded the value once, so this is a second
                    // decode. A value it cannot decode (a "%" not followed by two hex digits)
                    // keeps the once-decoded name.
                    if (moduleName != null) {
                        try {
                            moduleName = URLDecoder.decode(moduleName, "UTF-8");
                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent(context, ModulePageActivity.class);
                    intent.putExtra("iid", iiid);
                    intent.putExtra("module_id", mid);
                    intent.putExtra("module_type", mtype);
                    intent.putExtra("module_name", moduleName);
                    context.startActivity(intent);
                }
                return true;
            }

            // goodsId is passed through unparsed and is null when the parameter is missing.
            if (url.startsWith("http://_links.example/aid/26")) {
                Uri uri = Uri.parse(url);
                String moduleId = uri.getQueryParameter("goodsId");
                Intent intent = GoodsDetailActivity.createIntent(context, moduleId);
                context.startActivity(intent);
                return true;
            }
        }
        // Also reached for a URL under the prefix whose number matches none of the branches above.
        return false;
    }
}

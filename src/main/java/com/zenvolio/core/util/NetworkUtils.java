/*
 * Reports on the device's active connection through ConnectivityManager, which is looked up from
 * the application context on each call. Every public check starts from activeNetwork and treats a
 * missing or unconnected network as no network. The Wi-Fi checks build on getNetworkType, while
 * isFastNetwork also reads the mobile subtype.
 */
package com.zenvolio.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zenvolio.core.BaseApplication;

/**
 * State of the active network connection.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service lookup can return null, so a null here means no network to the callers.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE ...), -1 when
     * there is none.
     */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is still connecting also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isWifi() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected() {
        return isWifi();
    }

    /**
     * Wi-Fi, or a mobile network of 3G speed or better.
     */
    public static boolean isFastNetwork() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected type other than mobile, such as Wi-Fi, counts as fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // The listed 2G subtypes are slow; 3G, LTE and unlisted subtypes fall to the default and
        // count as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}

/*
 * Reacts to connectivity-change broadcasts by calling ChatService.connect2() and then giving every
 * registered StatusCallback the current availability and the network type. Listeners sit in a
 * static Vector shared by all receiver instances, so registration outlives any single receiver.
 * addListener ignores null and duplicate listeners, and removeListener removes a listener only if
 * it is present.
 */
package com.zenvolio.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.chat.service.ChatService;
import com.zenvolio.core.network.StatusCallback;
import com.zenvolio.core.util.NetworkUtils;

import java.util.List;
import java.util.Vector;

public class NetworkReceiver extends BroadcastReceiver {

    private static List<StatusCallback> listeners = new Vector<>();

    public NetworkReceiver() {
    }

    public static void removeListener(StatusCallback listener){
        if(listeners!=null&&listener!=null&&listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast whose action is not the connectivity change is ignored entirely, including
        // the reconnect call.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ChatService.connect2();
            // Availability is computed once per broadcast, and that same value goes to every
            // listener.
            boolean result = isNetworkAvailable();
            if(listeners!=null) {
                for (StatusCallback listener : listeners) {
                    if (listener != null)
                        listener.onResult(result, NetworkUtils.getNetworkType());
                }
            }
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. Otherwise the network counts as up
        // only when it is both available and connected.
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    public static void addListener(StatusCallback listener){
        if(listeners!=null&&listener!=null&&!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

}

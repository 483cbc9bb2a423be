// Stand-in for the Baidu location SDK (com.baidu.location), written from this app's callers.
// There is no positioning here: start() reports, once and on the main thread, the location that a
// test set (setLocationForTest) or else the setting zenvolio.location gives, in the form
// "lat,lng" or "lat,lng,city,district,cityCode"; without either, a result without a fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static String testLocation;

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = givenLocation();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /**
     * Test hook; nothing in src/main calls it. Sets the location that start() reports, in the
     * form of the zenvolio.location setting; null goes back to the setting.
     */
    public static void setLocationForTest(String location) {
        testLocation = location;
    }

    private static BDLocation givenLocation() {
        String given = testLocation != null ? testLocation : System.getProperty("zenvolio.location");
        if (given == null || given.trim().isEmpty()) {
            return new BDLocation();
        }
        String[] parts = given.split(",", -1);
        try {
            return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    part(parts, 2), part(parts, 3), part(parts, 4));
        } catch (RuntimeException notALocation) {
            return new BDLocation();
        }
    }

    private static String part(String[] parts, int index) {
        return parts.length > index && !parts[index].trim().isEmpty() ? parts[index].trim() : null;
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }
}

package com.zenvolio.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A stable id of this installation, sent when an account is registered. It is made once from
 * ANDROID_ID (or at random when that is missing) and kept in preferences.
 */
public class DeviceIdHelper {

    private static final String PREFS = "device_id";
    private static final String KEY = "device_uuid";

    private final Context context;

    public DeviceIdHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public UUID getDeviceUuid() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY, null);
        if (saved != null) {
            return UUID.fromString(saved);
        }
        UUID uuid;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            uuid = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8")) : UUID.randomUUID();
        } catch (UnsupportedEncodingException e) {
            uuid = UUID.randomUUID();
        }
        prefs.edit().putString(KEY, uuid.toString()).apply();
        return uuid;
    }

    public UUID getDeviceId() {
        return getDeviceUuid();
    }
}

/*
 * Vibrates the device once through the system Vibrator service.
 */
package com.zenvolio.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {

    public static void vibrate2(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Runs a single vibration for the given number of milliseconds.
        vib.vibrate(milliseconds);
    }
}

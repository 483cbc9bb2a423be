/*
 * Starts the barcode capture screen with the scanner's configured formats, and decides from the
 * app id and index data whether an interest item should be visible.
 */
package com.zenvolio.app.util;

import android.app.Activity;
import android.content.Intent;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.barcode.BarcodeCaptureActivity;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.CommonUtils;

import java.util.Collection;

public class BarcodeLauncher extends CommonUtils {

    public static void startBarcodeScan(Activity activity) {
        Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
        Collection<String> decodeFormats = BarcodeCaptureActivity.decodeFormats;
        // When decodeFormats is null, no SCAN_FORMATS extra is added. Example: formats QR_CODE and
        // EAN_13 become "QR_CODE,EAN_13".
        if (decodeFormats != null) {
            StringBuilder scanFormatsStr = new StringBuilder();
            for (String scanFormat : decodeFormats) {
                if (scanFormatsStr.length() > 0) {
                    scanFormatsStr.append(',');
                }
                scanFormatsStr.append(scanFormat);
            }
            intent.putExtra("SCAN_FORMATS", scanFormatsStr.toString());
        }
        activity.startActivity(intent);
    }

    public static boolean checkInterestVisible(long iid) {
        // For app id 1000 with more than one index entry, the result is always false.
        boolean isFingershow = getAppId(BaseApplication.getContext()) == 1000;
        if (isFingershow && AppApplication.getIndexInfoList().size() > 1) {
            return false;
        }

        // Otherwise the item is visible only when resolveShowType maps its interest show type to
        // 0.
        return resolveShowType(AppApplication.getIndexInfo(iid).getInterest().getShowType()) == 0;
    }

}

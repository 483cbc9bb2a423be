package com.zenvolio.app.util.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zenvolio.core.util.CommonUtils;

/**
 * The app's name for the core helpers in CommonUtils (same statics, reached through this class).
 */
public class BaseUtils extends CommonUtils {

    public static void showLongToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_LONG);
    }

    /**
     * OSS object key for a new upload of the role.
     */
    public static String getUploadDir(long roleId) {
        return buildOssPath(roleId);
    }

    /**
     * Opens the image picker for one image, cropped to aspectX:aspectY.
     */
    public static void openImagePicker(Activity activity, int aspectX, int aspectY, int requestCode) {
        pickImage(activity, aspectX, aspectY, requestCode);
    }
}

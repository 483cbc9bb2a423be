package com.zenvolio.app.util.common;

import com.zenvolio.core.util.CommonUtils;

/**
 * The app's name for the core helpers in CommonUtils (same statics, reached through this class).
 */
public class AppUtils extends CommonUtils {

    /**
     * OSS object key for a new upload of the role.
     */
    public static String buildOssFileName(long roleId) {
        return buildOssPath(roleId);
    }
}

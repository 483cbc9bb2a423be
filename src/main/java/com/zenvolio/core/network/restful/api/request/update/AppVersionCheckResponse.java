/*
 * Reply to an update check. It carries the is_update JSON flag and an app_new_version object
 * parsed into AppVersion, both bound through SerializedName.
 */
package com.zenvolio.core.network.restful.api.request.update;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.google.gson.annotations.SerializedName;

public class AppVersionCheckResponse extends AbstractResponse {
    @SerializedName("app_new_version")
    private AppVersion appNewVersion;

    @SerializedName("is_update")
    private boolean isUpdate;

    public AppVersion getAppNewVersion() {
        return appNewVersion;
    }

    /**
     * Gson fills the field directly through its SerializedName, so these accessors, named isUpdate
     * and setUpdate, need not match the field name.
     */
    public boolean isUpdate() {
        return isUpdate;
    }

    public void setAppNewVersion(AppVersion appNewVersion) {
        this.appNewVersion = appNewVersion;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}

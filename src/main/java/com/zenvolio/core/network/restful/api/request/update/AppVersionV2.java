/*
 * A second shape of version data: update title, tip text, url, an int version code, version name
 * and a force flag. There are no SerializedName annotations, so any name-based mapping reads keys
 * spelled exactly as the fields.
 */
package com.zenvolio.core.network.restful.api.request.update;

public class AppVersionV2 {
    private String updateTip;//版本更新描述
    private String updateTitle;//版本更新标题
    private String url;
    private int versionCode;
    private String versionName;
    /**
     * Its accessors are isIsForce and setIsForce, which keep the field's "is" prefix inside the
     * method name.
     */
    private boolean isForce;//是否强制更新
    public String getUpdateTip() {
        return updateTip;
    }

    public void setUpdateTip(String updateTip) {
        this.updateTip = updateTip;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isIsForce() {
        return isForce;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

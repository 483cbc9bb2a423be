/*
 * Describes one published app version from the update check reply. Through SerializedName, Gson
 * maps the snake_case keys publish_time, version_code and version_name onto camelCase fields,
 * while the other keys match their field names. There is no logic beyond getters and setters.
 */
package com.zenvolio.core.network.restful.api.request.update;

import com.google.gson.annotations.SerializedName;

public class AppVersion {
    /**
     * Each SerializedName string must equal the JSON key exactly. A field can be renamed freely,
     * but editing one of these strings changes which key is read.
     */
    @SerializedName("app")
    private String app;                   //应用ID

    @SerializedName("channel")
    private String channel;               //渠道名

    @SerializedName("description")
    private String description;           //新版本描述

    @SerializedName("download")
    private String download;              //APP下载路径

    @SerializedName("platform")
    private String platform;              //当前平台描述

    @SerializedName("publish_time")
    private long publishTime;             //发布时间

    /**
     * versionCode is a long here, while AppVersionV2 holds it as an int, so comparing the two
     * needs a widening or a cast.
     */
    @SerializedName("version_code")
    private long versionCode;             //版本号

    @SerializedName("version_name")
    private String versionName;           //版本名称

    public String getApp() {
        return app;
    }

    public String getChannel() {
        return channel;
    }

    public String getDescription() {
        return description;
    }

    public String getDownload() {
        return download;
    }

    public String getPlatform() {
        return platform;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

// Stand-in for the Baidu location SDK (com.baidu.location), written from this app's callers.
// The options are kept but change nothing: the stand-in reports the location it is given.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    private boolean ignoreKillProcess = true;
    private String coorType;
    private boolean needPoiList;
    private boolean needAddress;
    private int scanSpan;
    private LocationMode locationMode;
    private boolean ignoreCacheException;
    private boolean cacheDisabled;

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
        this.needPoiList = needPoiList;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void disableCache(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }
}

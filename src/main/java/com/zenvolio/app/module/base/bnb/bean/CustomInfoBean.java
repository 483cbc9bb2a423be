/*
 * Holds one custom info item as a Parcelable, so it can travel in an Intent or Bundle and be
 * rebuilt on the other side. writeToParcel writes eleven values in a fixed order, and the Parcel
 * constructor reads them back in that same order; matching order is the only thing that lines the
 * values up with their fields. Android uses CREATOR to call that constructor. The Handler and
 * GeoCoder fields are not written, so a copy rebuilt from a parcel has both set to null.
 */
package com.zenvolio.app.module.base.bnb.bean;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.geocode.GeoCoder;

public class CustomInfoBean implements Parcelable {
    private int viewType;
    private String text;
    private double latitude;
    private String url;
    private String address;
    private String thumbUrl;
    private String thumbPath;
    private boolean locating;
    private double longitude;
    private int duration;
    private String path;
    /**
     * These live objects cannot be parcelled, so they exist only on the instance that was given
     * them.
     */
    private Handler reverseGeoCodeTiming;
    private GeoCoder geoCoder;

    /**
     * Leaves every field at its default: strings null, numbers 0 and locating false until set.
     */
    public CustomInfoBean() {
    }

    /**
     * Reads must follow writeToParcel exactly. Here thumbPath comes after longitude even though it
     * is declared earlier. Moving any read, or adding a field on one side only, shifts every later
     * value onto the wrong field.
     */
    protected CustomInfoBean(Parcel in) {
        viewType = in.readInt();
        text = in.readString();
        latitude = in.readDouble();
        url = in.readString();
        address = in.readString();
        thumbUrl = in.readString();
        // locating travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        locating = in.readByte() != 0;
        longitude = in.readDouble();
        thumbPath = in.readString();
        duration = in.readInt();
        path = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public int getDuration() {
        return duration;
    }

    public GeoCoder getGeoCoder() {
        return geoCoder;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPath() {
        return path;
    }

    public Handler getReverseGeoCodeTiming() {
        return reverseGeoCodeTiming;
    }

    public String getText() {
        return text;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isLocating() {
        return locating;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGeoCoder(GeoCoder geoCoder) {
        this.geoCoder = geoCoder;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocating(boolean locating) {
        this.locating = locating;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReverseGeoCodeTiming(Handler reverseGeoCodeTiming) {
        this.reverseGeoCodeTiming = reverseGeoCodeTiming;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeString(text);
        dest.writeDouble(latitude);
        dest.writeString(url);
        dest.writeString(address);
        dest.writeString(thumbUrl);
        dest.writeByte((byte) (locating ? 1 : 0));
        dest.writeDouble(longitude);
        dest.writeString(thumbPath);
        dest.writeInt(duration);
        dest.writeString(path);
    }

    public static final Creator<CustomInfoBean> CREATOR = new Creator<CustomInfoBean>() {
        @Override
        public CustomInfoBean createFromParcel(Parcel in) {
            return new CustomInfoBean(in);
        }

        @Override
        public CustomInfoBean[] newArray(int size) {
            return new CustomInfoBean[size];
        }
    };
}

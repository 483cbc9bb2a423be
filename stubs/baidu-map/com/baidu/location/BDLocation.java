// Stand-in for the Baidu location SDK (com.baidu.location), written from this app's callers.
// Without a fix coordinates stay 0 and there is no address; LocationClient fills in the location
// that a setting or a test gives.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String city;
    private String district;
    private String cityCode;

    BDLocation() {
    }

    BDLocation(double latitude, double longitude, String city, String district, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public boolean hasAddr() {
        return city != null;
    }
}

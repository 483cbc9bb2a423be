// Stand-in for the Baidu location SDK (com.baidu.location), written from this app's callers.
// The stand-in never has a fix: coordinates stay 0 and there is no address.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String city;
    private String district;
    private String cityCode;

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

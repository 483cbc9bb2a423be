// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from this app's callers.
// The stand-in finds no address, so both getters answer null.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {

    public static class AddressComponent {
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private AddressComponent addressDetail;
    private String address;

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public String getAddress() {
        return address;
    }
}

package com.zenvolio.core.network.restful.api.request.circle;

/**
 * A club found near a place, with its city and distance in metres.
 */
public class LocationClub {

    private String city;

    private Club club;

    private double distance;

    public String getCity() {
        return city;
    }

    public Club getClub() {
        return club;
    }

    public double getDistance() {
        return distance;
    }

}

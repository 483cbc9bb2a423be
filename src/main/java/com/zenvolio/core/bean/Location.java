package com.zenvolio.core.bean;

/**
 * A place attached to a message or feed: address text and coordinates.
 */
public class Location {
    public String address;
    public double latitude;
    public double longitude;
}

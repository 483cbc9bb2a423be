package com.zenvolio.core.network.restful.api.request.account;

/**
 * A role found near a place, with its distance in metres.
 */
public class LocationRoles {

    private double distance;

    private UserRole roles;

    public double getDistance() {
        return distance;
    }

    public UserRole getRoles() {
        return roles;
    }

}

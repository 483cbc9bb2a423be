/*
 * One page of nearby-user results: a read-only list of LocationRoles entries and a boolean
 * hasNext.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class LbsNearbyUsersListResponse extends AbstractResponse {

    private List<LocationRoles> locations;

    private boolean hasNext;

    public List<LocationRoles> getLocations() {
        return locations;
    }

    public boolean isHasNext() {
        return hasNext;
    }

}

/*
 * The reply to LbsNearbyClubsListParam: the nearby clubs as a list of LocationClub entries, each
 * holding a city, a club and a distance.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class LbsNearbyClubsListResponse extends AbstractResponse {

    private List<LocationClub> locations;

    public List<LocationClub> getLocations() {
        return locations;
    }

}

/*
 * Read-only reply that holds only a list of LocationRoles, with no paging flag, unlike the
 * nearby-users reply.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class LbsRadarUsersListResponse extends AbstractResponse {

    private List<LocationRoles> locations;

    public List<LocationRoles> getLocations() {
        return locations;
    }

}

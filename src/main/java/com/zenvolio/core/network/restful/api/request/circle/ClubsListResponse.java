/*
 * Read-only reply holding a single list of Club entries.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class ClubsListResponse extends AbstractResponse {

    private List<Club> clubs;

    public List<Club> getClubs() {
        return clubs;
    }

}

/*
 * The reply to RolesClubListParam: the role's clubs as RolesClub entries from the account package,
 * along with a createClubMessage string.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.RolesClub;
import java.util.List;

public class RolesClubListResponse extends AbstractResponse {

    private String createClubMessage;

    private List<RolesClub> rolesClubs;

    public String getCreateClubMessage() {
        return createClubMessage;
    }

    public List<RolesClub> getRolesClubs() {
        return rolesClubs;
    }

}

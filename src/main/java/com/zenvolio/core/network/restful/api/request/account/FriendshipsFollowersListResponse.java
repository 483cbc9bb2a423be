/*
 * Reply with the RolesFollower list under the JSON key "followers"; null when the key is missing.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class FriendshipsFollowersListResponse extends AbstractResponse {

    private List<RolesFollower> followers;

    public List<RolesFollower> getFollowers() {
        return followers;
    }

}

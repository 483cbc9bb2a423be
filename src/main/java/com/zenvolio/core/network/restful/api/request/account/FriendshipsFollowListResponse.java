/*
 * Reply carrying a RolesFollower list under the JSON key "follows"; null when the key is missing.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class FriendshipsFollowListResponse extends AbstractResponse {

    private List<RolesFollower> follows;

    public List<RolesFollower> getFollows() {
        return follows;
    }

}

/*
 * Reply with a RoleFriend list under the JSON key "friends"; the list is null if the key is
 * missing.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class FriendsAllResponse extends AbstractResponse {

    private List<RoleFriend> friends;

    public List<RoleFriend> getFriends() {
        return friends;
    }

}

/*
 * Reply whose "isFriend" JSON key Gson maps to a boolean, false when absent.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;

public class FriendshipsCreateResponse extends AbstractResponse {

    private boolean isFriend;

    public boolean isFriend() {
        return isFriend;
    }

}

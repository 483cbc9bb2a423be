/*
 * The reply to UsersCreateClubVerifyParam: a boolean flag, read through isFlag, together with a
 * UserRole.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

public class UsersCreateClubVerifyResponse extends AbstractResponse {

    private boolean flag;

    private UserRole role;

    public boolean isFlag() {
        return flag;
    }

    public UserRole getRole() {
        return role;
    }

}

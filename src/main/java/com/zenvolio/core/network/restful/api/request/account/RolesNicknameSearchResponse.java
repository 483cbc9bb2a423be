/*
 * Read-only reply holding a single list of UserRole entries under the key roles.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class RolesNicknameSearchResponse extends AbstractResponse {

    private List<UserRole> roles;

    public List<UserRole> getRoles() {
        return roles;
    }

}

/*
 * Read-only reply holding a single list of RoleGroup entries.
 */
package com.zenvolio.core.network.restful.api.request.chat;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class RoleGroupQueryResponse extends AbstractResponse {

    private List<RoleGroup> groups;

    public List<RoleGroup> getGroups() {
        return groups;
    }

}

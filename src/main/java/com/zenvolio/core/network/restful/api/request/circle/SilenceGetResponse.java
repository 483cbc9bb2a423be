/*
 * The reply to SilenceGetParam: a clubRole value plus the list of SilenceMember entries.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class SilenceGetResponse extends AbstractResponse {

    /**
     * A boxed Integer, so unlike the int clubRole in SilenceMember, it can be null.
     */
    private Integer clubRole;

    private List<SilenceMember> list;

    public Integer getClubRole() {
        return clubRole;
    }

    public List<SilenceMember> getList() {
        return list;
    }

}

/*
 * Reply holding a list of Remark entries; getRemarks returns the stored list itself, which is null
 * until it is set.
 */
package com.zenvolio.core.network.restful.api.request.profile;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class RemarksGetResponse extends AbstractResponse {

    private List<Remark> remarks;

    public List<Remark> getRemarks() {
        return remarks;
    }

}

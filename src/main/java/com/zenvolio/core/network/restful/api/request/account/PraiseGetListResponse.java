/*
 * Read-only reply that holds a single list of PraiseRole entries.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class PraiseGetListResponse extends AbstractResponse {

    private List<PraiseRole> praiseInfos;

    public List<PraiseRole> getPraiseInfos() {
        return praiseInfos;
    }

}

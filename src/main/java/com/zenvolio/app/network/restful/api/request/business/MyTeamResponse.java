package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.BusinessUser;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply with the distributor (team totals) and one page of its team members.
 */
public class MyTeamResponse extends AbstractResponse {

    private BusinessUser distributor;
    private List<BusinessUser> distributors;

    public BusinessUser getDistributor() {
        return distributor;
    }

    public List<BusinessUser> getDistributors() {
        return distributors;
    }
}

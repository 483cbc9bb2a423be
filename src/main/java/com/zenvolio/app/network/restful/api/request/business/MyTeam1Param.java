/*
 * Builds a paged team-member request aimed at one member, queryRid, rather than at the caller. It
 * shares MyTeamResponse with MyTeamParam, so both lists are read the same way.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Pages the team of one member (queryRid) of a distributor's team.
 */
public class MyTeam1Param extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return MyTeamResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/distributor/team/member/list";
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    public void setRid(String rid) {
        params.put("rid", rid == null ? "" : rid);
    }

    public void setPageNumber(int pageNumber) {
        params.put("pageNumber", String.valueOf(pageNumber));
    }

    public void setPageSize(int pageSize) {
        params.put("pageSize", String.valueOf(pageSize));
    }

    public void setQueryRid(long queryRid) {
        // Unlike iid and rid, which are strings here, queryRid is taken as a long and sent as its
        // decimal text.
        params.put("queryRid", String.valueOf(queryRid));
    }
}

/*
 * Builds the home page sections request from iid, roleId, type and districtName, and reads the
 * reply as HomePageResponse.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Asks for the home page sections of an interest. type and districtName are sent only when set.
 */
public class HomePageParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return HomePageResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.PAGE_SHOW_LIST;
    }

    public void setIid(String iid) {
        params.put("iid", iid == null ? "" : iid);
    }

    /**
     * Unlike the other home requests, the role id goes under the key roleId, not rid.
     */
    public void setRoleId(String roleId) {
        params.put("roleId", roleId == null ? "" : roleId);
    }

    /**
     * A null argument still puts the key with an empty value, whereas not calling the setter adds
     * nothing here.
     */
    public void setType(String type) {
        params.put("type", type == null ? "" : type);
    }

    public void setDistrictName(String districtName) {
        params.put("districtName", districtName == null ? "" : districtName);
    }
}

/*
 * Builds a GET request for one page of nearby users. The caller sets latitude, longitude, sex and
 * paging through the setters, then getPathParams copies each value into the path map. Each value
 * goes under the key that matches a {name} placeholder in the getRestUrl template. The reply is
 * typed as LbsNearbyUsersListResponse.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class LbsNearbyUsersListParam extends AbstractParam {

    /**
     * The fields are boxed so that null marks a value the caller never set; getPathParams turns
     * such a null into an empty string.
     */
    private Double apiLat;

    private Double apiLng;

    private Integer apiSex;

    private Integer apiPageNo;

    private Integer apiPageSize;

    public LbsNearbyUsersListParam(String token) {
        super(token);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        // GET
        return 0;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Every call rewrites all five keys, so a value set after an earlier call is still picked up.
     * For example, with only lat=31.2 and lng=121.5 set, sex, pageNo and pageSize go out as empty
     * strings instead of being dropped.
     */
    @Override
    public Map<String, String> getPathParams() {
        if (apiLat != null) {
            setPathParams("lat", valueToString(apiLat));
        } else {
            setPathParams("lat", "");
        }
        if (apiLng != null) {
            setPathParams("lng", valueToString(apiLng));
        } else {
            setPathParams("lng", "");
        }
        if (apiSex != null) {
            setPathParams("sex", valueToString(apiSex));
        } else {
            setPathParams("sex", "");
        }
        if (apiPageNo != null) {
            setPathParams("pageNo", valueToString(apiPageNo));
        } else {
            setPathParams("pageNo", "");
        }
        if (apiPageSize != null) {
            setPathParams("pageSize", valueToString(apiPageSize));
        } else {
            setPathParams("pageSize", "");
        }
        return pathParams;
    }

    @Override
    public Class<LbsNearbyUsersListResponse> getResponseClazz() {
        return LbsNearbyUsersListResponse.class;
    }

    @Override
    public String getRestUrl() {
        // Each {key} in this template must match a key that getPathParams writes, so a rename has
        // to be made in both places.
        return Url.HEAD_SERVER_URL + "/v1/lbs/nearby_users/list?lat={lat}&lng={lng}&sex={sex}&pageNo={pageNo}&pageSize={pageSize}&";
    }

    /**
     * The setters take primitives, so once a field is set it cannot go back to null on this
     * instance, and a reused instance resends the old value.
     */
    public void setApiLat(double apiLat) {
        this.apiLat = apiLat;
    }

    public void setApiLng(double apiLng) {
        this.apiLng = apiLng;
    }

    public void setApiSex(int apiSex) {
        this.apiSex = apiSex;
    }

    public void setApiPageNo(int apiPageNo) {
        this.apiPageNo = apiPageNo;
    }

    public void setApiPageSize(int apiPageSize) {
        this.apiPageSize = apiPageSize;
    }

}

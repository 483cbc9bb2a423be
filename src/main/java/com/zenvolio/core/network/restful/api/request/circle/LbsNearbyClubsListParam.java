/*
 * Builds a GET request for one page of clubs near a latitude and longitude, filtered by an
 * interest id. getRestUrl returns a query-string template whose {name} placeholders match the five
 * keys that getPathParams writes, so renaming a key means changing both places. The reply is read
 * as LbsNearbyClubsListResponse, and the body params map stays as inherited.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class LbsNearbyClubsListParam extends AbstractParam {

    /**
     * All five fields are boxed, so null marks one that was never set. The setters take
     * primitives, so none of them can reset a field to null.
     */
    private Long apiInterestId;

    private Double apiLat;

    private Double apiLng;

    private Integer apiPageNo;

    private Integer apiPageSize;

    public LbsNearbyClubsListParam(String token) {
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

    @Override
    public Map<String, String> getPathParams() {
        // Each key is always written. For example, if only setApiPageNo(2) is called, pageNo gets
        // valueToString(2) while interestId, lat, lng and pageSize get empty strings.
        if (apiInterestId != null) {
            setPathParams("interestId", valueToString(apiInterestId));
        } else {
            setPathParams("interestId", "");
        }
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
    public Class<LbsNearbyClubsListResponse> getResponseClazz() {
        return LbsNearbyClubsListResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/lbs/nearby_clubs/list?interestId={interestId}&lat={lat}&lng={lng}&pageNo={pageNo}&pageSize={pageSize}&";
    }

    public void setApiInterestId(long apiInterestId) {
        this.apiInterestId = apiInterestId;
    }

    /**
     * Latitude and longitude are doubles here, so they keep more precision than the float pair in
     * ClubsUpdateLocationParam.
     */
    public void setApiLat(double apiLat) {
        this.apiLat = apiLat;
    }

    public void setApiLng(double apiLng) {
        this.apiLng = apiLng;
    }

    public void setApiPageNo(int apiPageNo) {
        this.apiPageNo = apiPageNo;
    }

    public void setApiPageSize(int apiPageSize) {
        this.apiPageSize = apiPageSize;
    }

}

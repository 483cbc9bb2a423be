/*
 * Builds a GET request for radar users around a point. getPathParams copies the latitude and
 * longitude into the path map under the "lat" and "lng" keys used by the URL template, and it
 * sends an empty string for either value while it is unset. The reply is typed as
 * LbsRadarUsersListResponse.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class LbsRadarUsersListParam extends AbstractParam {

    private Double apiLat;

    private Double apiLng;

    public LbsRadarUsersListParam(String token) {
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
     * Both keys are written on every call, so a value set after an earlier call is still used. If
     * only setApiLat was called, lng goes out as an empty string.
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
        return pathParams;
    }

    @Override
    public Class<LbsRadarUsersListResponse> getResponseClazz() {
        return LbsRadarUsersListResponse.class;
    }

    @Override
    public String getRestUrl() {
        // The {lat} and {lng} placeholders must stay in step with the keys written in
        // getPathParams.
        return Url.HEAD_SERVER_URL + "/v1/lbs/radar_users/list?lat={lat}&lng={lng}&";
    }

    public void setApiLat(double apiLat) {
        this.apiLat = apiLat;
    }

    public void setApiLng(double apiLng) {
        this.apiLng = apiLng;
    }

}

/*
 * Builds a POST request to the clubs update location path that sends a club's cid, a place name
 * and a latitude and longitude as body parameters. getParams reads the four fields at the moment
 * it runs and writes them into the inherited params map, so the setters have to be called before
 * it. getPathParams hands back the inherited pathParams unchanged, since this URL has no
 * placeholders.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class ClubsUpdateLocationParam extends AbstractParam {

    /**
     * Boxed, so null means the setter was never called. setApiCid takes a primitive long, so once
     * a value is set it cannot be put back to null.
     */
    private Long apiCid;

    private String apiLoc;

    private Float apiLat;

    private Float apiLng;

    public ClubsUpdateLocationParam(String token) {
        super(token);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    @Override
    public Map<String, String> getParams() {
        // Every key is written on each call, and an unset field sends an empty string, so the four
        // body keys are always present.
        if (apiCid != null) {
            setParam("cid", valueToString(apiCid));
        } else {
            setParam("cid", "");
        }
        if (apiLoc != null) {
            setParam("loc", valueToString(apiLoc));
        } else {
            setParam("loc", "");
        }
        if (apiLat != null) {
            setParam("lat", valueToString(apiLat));
        } else {
            setParam("lat", "");
        }
        if (apiLng != null) {
            setParam("lng", valueToString(apiLng));
        } else {
            setParam("lng", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<ApiResponse> getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/clubs/update/location";
    }

    public void setApiCid(long apiCid) {
        this.apiCid = apiCid;
    }

    public void setApiLoc(String apiLoc) {
        this.apiLoc = apiLoc;
    }

    /**
     * This setter takes a float, so a caller holding a double must cast it. A float keeps only
     * about seven significant digits, and a coordinate such as 121.473701 has nine.
     */
    public void setApiLat(float apiLat) {
        this.apiLat = apiLat;
    }

    public void setApiLng(float apiLng) {
        this.apiLng = apiLng;
    }

}

/*
 * Builds a POST request that creates a club. The caller supplies the name, image path, interest
 * id, coordinates and a location string through the setters. getParams then writes all six into
 * the body map, sending "" for any field that is still null. The reply is typed as
 * ClubsCreateResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class ClubsCreateParam extends AbstractParam {

    private String apiClubName;

    private String apiImgPath;

    private Long apiInterestId;

    /**
     * The coordinates are held as Float, not the Double used by the nearby-user requests, so only
     * about seven significant decimal digits survive. For example, 121.4737021 keeps roughly
     * 121.4737.
     */
    private Float apiLat;

    private Float apiLng;

    private String apiLoc;

    public ClubsCreateParam(String token) {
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

    /**
     * All six keys are rewritten on each call in a fixed order. A request with only clubName set
     * still carries imgPath, interestId, lat, lng and loc as empty strings.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiClubName != null) {
            setParam("clubName", valueToString(apiClubName));
        } else {
            setParam("clubName", "");
        }
        if (apiImgPath != null) {
            setParam("imgPath", valueToString(apiImgPath));
        } else {
            setParam("imgPath", "");
        }
        if (apiInterestId != null) {
            setParam("interestId", valueToString(apiInterestId));
        } else {
            setParam("interestId", "");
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
        if (apiLoc != null) {
            setParam("loc", valueToString(apiLoc));
        } else {
            setParam("loc", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    /**
     * The reply class narrows the inherited response type to ClubsCreateResponse, which adds no
     * fields.
     */
    @Override
    public Class<ClubsCreateResponse> getResponseClazz() {
        return ClubsCreateResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/clubs/create";
    }

    public void setApiClubName(String apiClubName) {
        this.apiClubName = apiClubName;
    }

    public void setApiImgPath(String apiImgPath) {
        this.apiImgPath = apiImgPath;
    }

    public void setApiInterestId(long apiInterestId) {
        this.apiInterestId = apiInterestId;
    }

    public void setApiLat(float apiLat) {
        this.apiLat = apiLat;
    }

    public void setApiLng(float apiLng) {
        this.apiLng = apiLng;
    }

    public void setApiLoc(String apiLoc) {
        this.apiLoc = apiLoc;
    }

}

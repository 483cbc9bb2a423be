/*
 * Builds a GET request for a club notice. getPathParams copies the club id and a noticeTime value
 * into the path map under the "cid" and "noticeTime" keys used by the URL template. An unset value
 * goes out as an empty string. The reply is typed as ClubsNoticeGetResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import java.util.Map;

public class ClubsNoticeGetParam extends AbstractParam {

    private Long apiCid;

    private Long apiNoticeTime;

    public ClubsNoticeGetParam(String token) {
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
     * Both keys are written on each call. With only cid=42 set, noticeTime is sent as an empty
     * string.
     */
    @Override
    public Map<String, String> getPathParams() {
        if (apiCid != null) {
            setPathParams("cid", valueToString(apiCid));
        } else {
            setPathParams("cid", "");
        }
        if (apiNoticeTime != null) {
            setPathParams("noticeTime", valueToString(apiNoticeTime));
        } else {
            setPathParams("noticeTime", "");
        }
        return pathParams;
    }

    @Override
    public Class<ClubsNoticeGetResponse> getResponseClazz() {
        return ClubsNoticeGetResponse.class;
    }

    @Override
    public String getRestUrl() {
        // The {cid} and {noticeTime} placeholders must match the keys written in getPathParams.
        return Url.HEAD_SERVER_URL + "/v1/clubs/notice/get?cid={cid}&noticeTime={noticeTime}&";
    }

    public void setApiCid(long apiCid) {
        this.apiCid = apiCid;
    }

    public void setApiNoticeTime(long apiNoticeTime) {
        this.apiNoticeTime = apiNoticeTime;
    }

}

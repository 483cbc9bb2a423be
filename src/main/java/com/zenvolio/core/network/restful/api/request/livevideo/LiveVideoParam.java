/*
 * Builds the query parameters for the online video list request. The request goes to
 * "/online/list" under Url.YUN_SERVER_URL, and its reply is read as VideoListResponse. Each setter
 * writes one entry into the inherited params, with numbers stored as their decimal text.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import android.text.TextUtils;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.BaseApiParam;

public class LiveVideoParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return VideoListResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return Url.YUN_SERVER_URL + "/online/list";
    }

    /**
     * 时间
     *
     * @param during
     */
    public void setDuring(long during) {
        params.put("during", String.valueOf(during));
    }

    /**
     * 应用id
     *
     * @param iid
     */
    public void setIid(String iid) {
        // A null iid is stored as an empty string, so calling this setter always writes the key.
        if (iid == null)
            params.put("iid", "");
        else
            params.put("iid", iid);
    }

    public void setKey(String queryKey) {
        // Unlike the other setters, a null or empty key writes nothing. A non-empty key goes
        // through the inherited setParam and valueToString instead of a direct put.
        if (!TextUtils.isEmpty(queryKey))
            setParam("queryKey", valueToString(queryKey));
    }

    /**
     * 课程类型
     *
     * @param lectureType
     */
    public void setLectureType(String lectureType) {
        // The value is put as given, with no null check, unlike setIid.
        params.put("lectureType", lectureType);
    }

    /**
     * 页数
     *
     * @param pageNo
     */
    public void setPageNo(int pageNo) {
        params.put("pageNo", String.valueOf(pageNo));
    }

    /**
     * 频道id
     *
     * @param rid
     */
    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setType(long type) {
        params.put("type", String.valueOf(type));
    }
}

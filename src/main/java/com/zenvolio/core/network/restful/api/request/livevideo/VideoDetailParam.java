/*
 * Builds the parameters for the "/online/enter" request for one video, whose reply is read as
 * VideoDetailResponse. Each String setter replaces null with an empty string before writing into
 * the inherited params. The numeric during is written as its decimal text.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.BaseApiParam;

public class VideoDetailParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return VideoDetailResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return Url.YUN_SERVER_URL + "/online/enter";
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
        if (iid == null)
            params.put("iid", "");
        else
            params.put("iid", iid);
    }

    /**
     * 频道id
     *
     * @param rid
     */
    public void setRid(String rid) {
        // rid is taken as a String here, while the list request takes it as a long. Both end up as
        // text in params.
        if (rid == null)
            params.put("rid", "");
        else
            params.put("rid", rid);
    }

    public void setRoomNo(String roomNo) {
        if (roomNo == null)
            params.put("roomNo", "");
        else
            params.put("roomNo", roomNo);
    }

    public void setSource(String source) {
        if (source == null)
            params.put("source", "");
        else
            params.put("source", source);
    }
}

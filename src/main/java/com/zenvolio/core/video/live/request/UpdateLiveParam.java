/*
 * Builds the request that updates a room at Url.YUN_SERVER_URL + "/online/update". It sends cover,
 * iid, rid, roomNo and a numeric status as string parameters and reads the reply as the generic
 * ApiResponse.
 */
package com.zenvolio.core.video.live.request;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * 更新直播状态及封面
 */

public class UpdateLiveParam extends BaseApiParam {
    @Override
    protected String getRestUrl() {
        return Url.YUN_SERVER_URL + "/online/update";
    }

    @Override
    public Class getResponseClazz() {
        return ApiResponse.class;
    }

    public void setCover(String cover) {
            // Unlike CreateRoomParam.setCover, a null cover is passed to setParam unchanged.
            setParam("cover", cover);
    }

    public void setIid(long iid) {
        setParam("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        setParam("rid", String.valueOf(rid));
    }

    public void setRoomNo(String roomNo) {
        setParam("roomNo", roomNo);
    }

    /**
     * 设置状态
     */
    public void setStatus(int status) {
        setParam("status", String.valueOf(status));
    }
}

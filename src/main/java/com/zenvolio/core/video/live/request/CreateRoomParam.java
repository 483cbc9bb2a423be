/*
 * Builds the request that creates a live room at Url.YUN_SERVER_URL + "/online/create", and names
 * CreateRoomResponse as the reply type. Each setter writes one parameter through
 * BaseApiParam.setParam, with numbers turned into decimal strings. A null cover, roomNo or title
 * is sent as an empty string. A null or empty type, visible, area or vsize is not sent at all.
 */
package com.zenvolio.core.video.live.request;

import android.text.TextUtils;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * 创建直播房间
 */

public class CreateRoomParam extends BaseApiParam {
    @Override
    protected String getRestUrl() {
        return Url.YUN_SERVER_URL + "/online/create";
    }

    @Override
    public Class getResponseClazz() {
        return CreateRoomResponse.class;
    }

    public void setCover(String cover) {
        // Null becomes "", so the cover key is present whenever this setter has run.
        if (cover != null) {
            setParam("cover", cover);
        }else {
            setParam("cover", "");
        }
    }

    public void setIid(long iid) {
        setParam("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        setParam("rid", String.valueOf(rid));
    }

    public void setRoomNo(String roomNo) {
        if (roomNo != null) {
            setParam("roomNo", roomNo);
        } else {
            setParam("roomNo", "");
        }
    }

    public void setTitle(String title) {
        if (title != null) {
            setParam("title", title);
        } else {
            setParam("title", "");
        }
    }

    public void setReward(int reward) {
        setParam("reward", String.valueOf(reward));
    }

    public void setLectureType(int lectureType) {
        setParam("lectureType", String.valueOf(lectureType));
    }

    public void setType(String type) {
        // TextUtils.isEmpty skips both null and "". In that case setParam is not called, and any
        // earlier value for type is not overwritten.
        if(!TextUtils.isEmpty(type))
            setParam("type", type);
    }

    public void setVisible(String visible) {
        if(!TextUtils.isEmpty(visible))
            setParam("visible", visible);
    }

    public void setArea(String area) {
        if(!TextUtils.isEmpty(area))
            setParam("area", area);
    }

    public void setLatitude(double latitude) {
        // String.valueOf(double) gives Java's decimal form; for example, 31.5 is sent as "31.5".
        setParam("latitude", String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        setParam("longitude", String.valueOf(longitude));
    }

    public void setVideoSize(String videoSize) {
        // The parameter goes out under the key vsize, not videoSize.
        if(!TextUtils.isEmpty(videoSize))
            setParam("vsize", videoSize);
    }
}

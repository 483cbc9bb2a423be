/*
 * Holds one page of paid-video albums from the server reply, which is filled into data and read
 * through getData.
 */
package com.zenvolio.app.network.restful.api.request.video;

import com.zenvolio.app.module.base.video.bean.ChargeVideoBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of one page of paid-video albums.
 */
public class ChargeVideoListResponse extends AbstractResponse {

    private List<ChargeVideoBean> data;

    public List<ChargeVideoBean> getData() {
        return data;
    }
}

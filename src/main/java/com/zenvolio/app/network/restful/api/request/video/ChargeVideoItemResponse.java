package com.zenvolio.app.network.restful.api.request.video;

import com.zenvolio.app.module.base.video.bean.ChargeVideoItemBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of one page of an album's videos (or of the bought videos).
 */
public class ChargeVideoItemResponse extends AbstractResponse {

    private List<ChargeVideoItemBean> data;

    public List<ChargeVideoItemBean> getData() {
        return data;
    }
}

/*
 * Holds the body of the paid-video details reply, which a JSON reader fills into data and getData
 * hands back.
 */
package com.zenvolio.app.network.restful.api.request.video;

import com.zenvolio.app.module.base.video.bean.ChargeVideoDetails;
import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a paid video's details.
 */
public class ChargeVideoDedailsResponse extends AbstractResponse {

    private ChargeVideoDetails data;

    public ChargeVideoDetails getData() {
        return data;
    }
}

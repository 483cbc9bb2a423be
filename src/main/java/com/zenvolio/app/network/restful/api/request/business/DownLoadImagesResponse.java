package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * The image urls of a goods item.
 */
public class DownLoadImagesResponse extends AbstractResponse {

    private List<String> ret;

    public List<String> getRet() {
        return ret;
    }
}

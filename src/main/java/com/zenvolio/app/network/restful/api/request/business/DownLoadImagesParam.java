/*
 * Sends iid, rid and goodsId, each as decimal text, to the goods image endpoint, and reads the
 * reply as DownLoadImagesResponse, whose ret holds the URLs. A goodsId of 0 is still sent as "0",
 * and nothing here rejects it.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Lists the image urls of one goods item for download.
 */
public class DownLoadImagesParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return DownLoadImagesResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/goods/images";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setGoodsId(long goodsId) {
        params.put("goodsId", String.valueOf(goodsId));
    }
}

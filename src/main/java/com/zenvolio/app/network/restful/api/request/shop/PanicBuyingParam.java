/*
 * Builds the flash-sale goods request: getRestUrl gives the address, getResponseClazz the reply
 * type, and putParam fills each query field.
 */
package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Pages the flash-sale goods; the caller puts each field.
 */
public class PanicBuyingParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return PanicBuyingResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.SECKILL_GOODS_LIST;
    }

    public void putParam(String key, String value) {
        // A null value is stored as an empty string, so the key is still sent.
        params.put(key, value == null ? "" : value);
    }
}

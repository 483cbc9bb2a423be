package com.zenvolio.app.network.restful.api.request.business.address;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Lists the role's receiver addresses; goodsIds (comma-joined) is sent when addresses are picked
 * for an order.
 */
public class AddressListParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return AddressListResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/address/list";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setGoodsIds(String goodsIds) {
        params.put("goodsIds", goodsIds == null ? "" : goodsIds);
    }
}

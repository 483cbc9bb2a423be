/*
 * Builds the quantity change for one cart entry. id picks the entry, goodsId and property name the
 * goods and its specification, num is the quantity, and ShoppingCartUpdateResponse carries back
 * ret.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Changes the quantity of a cart entry. A refused change answers the stock in ret.
 */
public class ShoppingCartUpdateParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ShoppingCartUpdateResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/cart/update";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setId(long id) {
        params.put("id", String.valueOf(id));
    }

    public void setGoodsId(long goodsId) {
        params.put("goodsId", String.valueOf(goodsId));
    }

    public void setNum(int num) {
        // num is sent as given. Nothing here checks it against zero or stock, which is why a
        // refused change reports the stock in ret.
        params.put("num", String.valueOf(num));
    }

    public void setProperty(String property) {
        params.put("property", property == null ? "" : property);
    }
}

/*
 * Builds the cart list request. queryTime is the point the listing starts from, num is how many
 * entries to return, and isLt is a flag sent with them; the reply, ShoppingCartResponse, holds the
 * entries.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Lists the cart, num entries from queryTime.
 */
public class ShoppingCartParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ShoppingCartResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/cart/list";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setNum(int num) {
        params.put("num", String.valueOf(num));
    }

    public void setQueryTime(long queryTime) {
        params.put("queryTime", String.valueOf(queryTime));
    }

    public void setIsLt(boolean isLt) {
        // The flag goes out as "true" or "false", the text String.valueOf gives for a boolean.
        params.put("isLt", String.valueOf(isLt));
    }
}

package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Reads what an order to be placed would hold and cost. type tells what key names: 1 buy now
 * (goods id, with num and property), 2 cart (comma-joined cart ids), 3 group buy (goods id, with
 * the offer's discountId), 4 balance of a group-buy deposit order (order id); for type 4
 * remainTime says when the balance can be paid.
 */
public class ShopSettleParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return OrderSettleResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/settle";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setKey(String key) {
        params.put("key", key == null ? "" : key);
    }

    public void setType(int type) {
        params.put("type", String.valueOf(type));
    }

    public void setNum(int num) {
        params.put("num", String.valueOf(num));
    }

    public void setProperty(String property) {
        params.put("property", property == null ? "" : property);
    }

    public void setDiscountId(long discountId) {
        params.put("discountId", String.valueOf(discountId));
    }
}

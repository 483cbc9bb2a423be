/*
 * Fills the order-creation map from the setters and reads the reply as IndentDetailResponse, the
 * same type IndentDetailParam uses, so the new order comes back as an Order. Ids, type, num and
 * the discount are written as decimal text. key, property and remark turn null into an empty
 * value.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Places an order. type, key, num, property and discountId as for ShopSettleParam; the reply
 * holds the new order.
 */
public class IndentCreateParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return IndentDetailResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/indent/create";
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

    /**
     * A long cannot be left empty, so setDiscountId(0) still sends "0"; to leave the key out, do
     * not call the setter. The same holds for addressId and couponId.
     */
    public void setDiscountId(long discountId) {
        params.put("discountId", String.valueOf(discountId));
    }

    public void setAddressId(long addressId) {
        params.put("addressId", String.valueOf(addressId));
    }

    public void setCouponId(long couponId) {
        params.put("couponId", String.valueOf(couponId));
    }

    public void setRemark(String remark) {
        params.put("remark", remark == null ? "" : remark);
    }
}

/*
 * Reuses OrderSettleResponse.Coupons as the item type, so a change to that class changes both
 * replies.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of coupons.
 */
public class CouponListResponse extends AbstractResponse {

    private List<OrderSettleResponse.Coupons> coupon;

    public List<OrderSettleResponse.Coupons> getCoupon() {
        return coupon;
    }
}

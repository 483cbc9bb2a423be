/*
 * Keeps the list in goods_info, and the getter getGoods_info repeats that snake-case name. The
 * list is returned itself, not copied.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.module.shopping.bean.GoodsFootprints;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of the goods browsing history.
 */
public class FootprintsResponse extends AbstractResponse {

    private List<GoodsFootprints> goods_info;

    public List<GoodsFootprints> getGoods_info() {
        return goods_info;
    }
}

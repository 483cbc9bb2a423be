package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.module.shopping.bean.GoodsDetails;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of one page of home goods for a sort column.
 */
public class HomeGoodsResponse extends AbstractResponse {

    private List<GoodsDetails> goods_info;

    public List<GoodsDetails> getGoods_info() {
        return goods_info;
    }
}

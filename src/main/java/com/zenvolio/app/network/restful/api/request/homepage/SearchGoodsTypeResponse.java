package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.module.shopping.bean.SearchGoodsTypeBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of the goods categories (top level for type 0, else one category's content).
 */
public class SearchGoodsTypeResponse extends AbstractResponse {

    private List<SearchGoodsTypeBean> goods_type;

    public List<SearchGoodsTypeBean> getGoods_type() {
        return goods_type;
    }
}

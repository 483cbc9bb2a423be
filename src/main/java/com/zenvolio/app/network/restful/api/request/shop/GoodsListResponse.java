package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.app.module.shopping.bean.Goods;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of goods, with the brand banner image when a brand was asked for.
 */
public class GoodsListResponse extends AbstractResponse {

    private List<Goods> goods_info;
    private String brand_image;

    public List<Goods> getGoods_info() {
        return goods_info;
    }

    public String getBrand_image() {
        return brand_image;
    }
}

package com.zenvolio.app.module.shopping.bean;

import java.util.List;

/**
 * A goods category with the goods shown under it on the category page.
 */
public class SearchGoodsTypeBean {

    private long type_id;
    private String name;
    private List<Goods> goods;

    public long getType_id() {
        return type_id;
    }

    public String getName() {
        return name;
    }

    public List<Goods> getGoods() {
        return goods;
    }
}

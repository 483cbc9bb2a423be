package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * The cart entries. Each entry is a List row (the name the cart screen uses for one row).
 */
public class ShoppingCartResponse extends AbstractResponse {

    private java.util.List<List> list;

    public java.util.List<List> getList() {
        return list;
    }

    /**
     * One cart entry. status 2 = goods no longer available. viewType 1 marks the local header
     * row of the unavailable section, which carries no goods.
     */
    public static class List {

        private int viewType;
        private long id;
        private long goods_id;
        private int num;
        private String property;
        private int status;
        private double cut_price;
        private boolean checked;
        private GoodsInfo goods_info;

        public List(int viewType) {
            this.viewType = viewType;
        }

        public int getViewType() {
            return viewType;
        }

        public long getId() {
            return id;
        }

        public long getGoods_id() {
            return goods_id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getProperty() {
            return property;
        }

        public int getStatus() {
            return status;
        }

        public double getCut_price() {
            return cut_price;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public GoodsInfo getGoods_info() {
            return goods_info;
        }
    }

    /**
     * The goods of a cart entry; number is its stock.
     */
    public static class GoodsInfo {

        private String name;
        private double realPrice;
        private String image;
        private int number;

        public String getName() {
            return name;
        }

        public double getRealPrice() {
            return realPrice;
        }

        public String getImage() {
            return image;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}

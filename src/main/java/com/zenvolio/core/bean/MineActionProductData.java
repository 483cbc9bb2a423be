/*
 * Holds the user's auction product list response. Each entry has an id, a status, a price, a pay
 * flag and the Product it refers to.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class MineActionProductData {
    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private int status;
        /**
         * A boxed Float, so it can be null; unboxing it without a check throws.
         */
        private Float price;
        /**
         * An int flag rather than a boolean.
         */
        private int isPay;
        private Product product;

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public Float getPrice() {
            return price;
        }

        public int getIsPay() {
            return isPay;
        }

        public Product getProduct() {
            return product;
        }
    }
}

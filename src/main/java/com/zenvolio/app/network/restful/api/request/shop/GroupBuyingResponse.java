/*
 * Holds one page of group-buy offers together with the currentTime field from the same reply.
 * Comparing currentTime with each Good's startTime and endTime gives the time left, e.g. endTime
 * minus currentTime, in whatever unit the server uses. Each offer carries both goodsPrice and
 * sellPrice.
 */
package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of group-buy goods and the server time the countdowns run against.
 */
public class GroupBuyingResponse extends AbstractResponse {

    private long currentTime;
    private List<Good> discount;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Good> getDiscount() {
        return discount;
    }

    /**
     * A group-buy offer of one goods item.
     */
    public static class Good {

        private long id;
        private long goodsId;
        private String goodsName;
        private String goodsImage;
        /**
         * The prices are doubles as parsed; Good has only getters, so an offer can't be changed
         * after parsing.
         */
        private double goodsPrice;
        private double sellPrice;
        private long startTime;
        private long endTime;
        private int buyRoleNum;
        /**
         * A primitive boolean, so it has no null state: each offer reads as either joined or not
         * joined.
         */
        private boolean joinGroup;

        public long getId() {
            return id;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsImage() {
            return goodsImage;
        }

        public double getGoodsPrice() {
            return goodsPrice;
        }

        public double getSellPrice() {
            return sellPrice;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getBuyRoleNum() {
            return buyRoleNum;
        }

        public boolean isJoinGroup() {
            return joinGroup;
        }
    }
}

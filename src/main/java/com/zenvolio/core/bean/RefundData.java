/*
 * Wraps a refund list reply in the same code, message and data shape as ResponseData, with data
 * fixed to a list of Refund records. Each Refund carries the ids, item details, amounts and state
 * of one refund, and exposes them through getters only.
 */
package com.zenvolio.core.bean;

import java.util.List;

public class RefundData {
    private int code;
    private String message;
    private List<Refund> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Refund> getData() {
        return data;
    }

    public static class Refund {
        private String refundId;
        private String orderId;
        private int type;
        private String outRefundNo;
        private String title;
        private String picPath;
        private int num;
        /**
         * price and refundMoney are kept as text, so any sum or comparison needs parsing first.
         */
        private String price;
        /**
         * status is a code and statusStr is its display text, both as received. Nothing here keeps
         * the two in step.
         */
        private int status;
        private String statusStr;
        private String refundMoney;
        private String refundReason;
        private long createTime;
        /**
         * closeDate and refundDate are boxed Longs and stay null when unset, unlike createTime,
         * which defaults to 0. Check them for null before unboxing.
         */
        private Long closeDate;
        private Long refundDate;

        public String getRefundId() {
            return refundId;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getType() {
            return type;
        }

        public String getOutRefundNo() {
            return outRefundNo;
        }

        public String getTitle() {
            return title;
        }

        public String getPicPath() {
            return picPath;
        }

        public int getNum() {
            return num;
        }

        public String getPrice() {
            return price;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusStr() {
            return statusStr;
        }

        public String getRefundMoney() {
            return refundMoney;
        }

        public String getRefundReason() {
            return refundReason;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Long getCloseDate() {
            return closeDate;
        }

        public Long getRefundDate() {
            return refundDate;
        }
    }
}

/*
 * Holds the order list response. Each DataBean is one order, with status, payment type and
 * timestamps. It also holds the items bought, the shipping details and the customer. The customer
 * can be turned into a chat Contact through CustomerToContact, which ties order screens to
 * messaging.
 */
package com.zenvolio.core.bean;

import com.zenvolio.core.database.bean.Contact;
import java.util.List;

public class OrderData {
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
        private String oid;
        private String sn;
        private int status;
        private String orderStatusStr;
        private String logisticsCode;
        private int paytype;
        /**
         * createTime, sendTime, endTime and closeTime are longs and read as 0 when not set;
         * nothing here converts or checks them.
         */
        private long createTime;
        private long sendTime;
        private long endTime;
        private long closeTime;
        /**
         * A String here, while Product keeps its own expressMoney as a float.
         */
        private String expressMoney;
        private Customer customer;
        /**
         * The getter keeps the mkOrderShipping name, but the type is Shipment.
         */
        private Shipment mkOrderShipping;
        /**
         * One entry per product line; no order total is computed in this class.
         */
        private List<OrderItemVOListBean> orderItemVOList;

        public String getOid() {
            return oid;
        }

        public String getSn() {
            return sn;
        }

        public int getStatus() {
            return status;
        }

        public String getOrderStatusStr() {
            return orderStatusStr;
        }

        public String getLogisticsCode() {
            return logisticsCode;
        }

        public int getPaytype() {
            return paytype;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getSendTime() {
            return sendTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getCloseTime() {
            return closeTime;
        }

        public String getExpressMoney() {
            return expressMoney;
        }

        public Customer getCustomer() {
            return customer;
        }

        public Shipment getMkOrderShipping() {
            return mkOrderShipping;
        }

        public List<OrderItemVOListBean> getOrderItemVOList() {
            return orderItemVOList;
        }

        public static class OrderItemVOListBean {
            private String id;
            private String pid;
            private String title;
            private String picPath;
            /**
             * price and num are kept per line; a line total would be price times num, which this
             * class does not compute.
             */
            private float price;
            private int num;
            /**
             * Kept per item, so one order can mix refunded and unrefunded lines.
             */
            private int refundStatus;

            public String getId() {
                return id;
            }

            public String getPid() {
                return pid;
            }

            public String getTitle() {
                return title;
            }

            public String getPicPath() {
                return picPath;
            }

            public float getPrice() {
                return price;
            }

            public int getNum() {
                return num;
            }

            public int getRefundStatus() {
                return refundStatus;
            }
        }

        public static class Shipment {
            private String receiverName;
            private String receiverMobile;
            private String receiverState;
            private String receiverCity;
            private String receiverDistrict;
            /**
             * Receiver fields are plain strings, unlike Address, which pairs region ids with
             * names.
             */
            private String receiverAddress;

            public String getReceiverName() {
                return receiverName;
            }

            public String getReceiverMobile() {
                return receiverMobile;
            }

            public String getReceiverState() {
                return receiverState;
            }

            public String getReceiverCity() {
                return receiverCity;
            }

            public String getReceiverDistrict() {
                return receiverDistrict;
            }

            public String getReceiverAddress() {
                return receiverAddress;
            }
        }

        public static class Customer {
            private long rid;
            private long uid;
            private String nickname;
            private String imgPath;
            private long iid;

            public long getRid() {
                return rid;
            }

            public long getUid() {
                return uid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getImgPath() {
                return imgPath;
            }

            public long getIid() {
                return iid;
            }

            /**
             * The customer as a chat contact (role id, user id, nickname, avatar, interest).
             */
            public Contact CustomerToContact() {
                // Builds a new Contact on each call and copies fields across. rid becomes the
                // contact id, uid the userId, and iid the interestId.
                Contact contact = new Contact();
                contact.setId(rid);
                contact.setUserId(uid);
                // setNickename is Contact's own setter name and is called as spelled.
                contact.setNickename(nickname);
                contact.setImgPath(imgPath);
                contact.setInterestId(iid);
                return contact;
            }
        }
    }
}

/*
 * Holds the list of customer service roles. Each item is a nested UserRole carrying a user id,
 * role id, nickname, image path and label, and the getters return the fields as read.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply with the shop's customer service roles.
 */
public class CustomerServiceResponse extends AbstractResponse {

    private List<UserRole> customerServices;

    public List<UserRole> getCustomerServices() {
        return customerServices;
    }

    /**
     * A customer service role to chat with.
     */
    public static class UserRole {

        private long uid;
        private long rid;
        private String nickname;
        /**
         * img_path keeps its snake-case name in both field and getter. This nested UserRole is a
         * separate class from the core account UserRole used by the sign-in replies.
         */
        private String img_path;
        private String label;

        public long getUid() {
            return uid;
        }

        public long getRid() {
            return rid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getImg_path() {
            return img_path;
        }

        public String getLabel() {
            return label;
        }
    }
}

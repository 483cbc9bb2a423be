/*
 * Holds one page of PraiseInfos. Each is a liking role's id, nickname, image path, sex, signature
 * and createTime, returned by plain getters.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * One page of the roles who liked a goods item.
 */
public class GoodsLikerResponse extends AbstractResponse {

    private List<PraiseInfos> praiseInfos;

    public List<PraiseInfos> getPraiseInfos() {
        return praiseInfos;
    }

    /**
     * A role who liked the goods item, and when.
     */
    public static class PraiseInfos {

        private long rid;
        private String nickname;
        private String img_path;
        /**
         * sex is a raw int code, and this class gives it no meaning.
         */
        private int sex;
        private String signature;
        /**
         * createTime is kept as the raw long from the reply; this class applies no unit or time
         * zone.
         */
        private long createTime;

        public long getRid() {
            return rid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getImg_path() {
            return img_path;
        }

        public int getSex() {
            return sex;
        }

        public String getSignature() {
            return signature;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}

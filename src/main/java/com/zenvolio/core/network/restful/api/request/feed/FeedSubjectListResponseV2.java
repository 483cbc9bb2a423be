/*
 * Richer form of the subject list reply: a coin count beside a list of Content entries, each with
 * an id, name, count, coin limit, image and description.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class FeedSubjectListResponseV2 extends AbstractResponse {

    /**
     * Primitive int, so a value that was never set reads 0, the same as an actual zero.
     */
    private int coin;

    private List<Content> data;

    public int getCoin() {
        return coin;
    }

    public List<Content> getData() {
        return data;
    }

    /**
     * Static nested, so it is created without a reply instance. Each field is primitive or a
     * String and has only a getter.
     */
    public static class Content {

        private long id;

        private String name;

        private int num;

        private int limitCoin;

        private String image;

        private String desc;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getNum() {
            return num;
        }

        public int getLimitCoin() {
            return limitCoin;
        }

        public String getImage() {
            return image;
        }

        public String getDesc() {
            return desc;
        }

    }


}

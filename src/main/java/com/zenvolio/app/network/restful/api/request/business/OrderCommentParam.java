/*
 * Builds the comment request for one order. id picks the order, score and content carry the
 * rating, and the reply is the plain ApiResponse because no extra fields come back.
 */
package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Comments a received order (id) with a score of 1 to 5; the order then counts as completed.
 */
public class OrderCommentParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/indent/comment";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setId(long id) {
        params.put("id", String.valueOf(id));
    }

    public void setScore(int score) {
        // The score is sent as given. Nothing here holds it to 1 to 5, so the caller must.
        params.put("score", String.valueOf(score));
    }

    public void setContent(String content) {
        params.put("content", content == null ? "" : content);
    }
}

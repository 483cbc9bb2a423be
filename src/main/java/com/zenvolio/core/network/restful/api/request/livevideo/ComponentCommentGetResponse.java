/*
 * Holds the comment listing reply. Gson fills comments and num from the JSON keys named in the
 * annotations, and either field stays null when the reply leaves out its key.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.feed.Comment;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComponentCommentGetResponse extends AbstractResponse{
    @SerializedName("comments")
    private List<Comment> comments;
    @SerializedName("num")
    private Integer num;

    public List<Comment> getComments() {
        return comments;
    }

    public Integer getNum() {
        return num;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}

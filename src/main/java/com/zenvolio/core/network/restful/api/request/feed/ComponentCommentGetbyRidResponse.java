/*
 * The reply to ComponentCommentGetbyRidParam: the matching comments as a list of Comment entries.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class ComponentCommentGetbyRidResponse extends AbstractResponse {

    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

}

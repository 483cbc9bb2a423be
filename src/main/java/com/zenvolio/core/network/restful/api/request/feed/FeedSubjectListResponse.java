/*
 * Reply carrying a plain list of strings; getData returns the stored list itself, which is null
 * until it is set.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class FeedSubjectListResponse extends AbstractResponse {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

}

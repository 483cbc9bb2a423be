/*
 * Reply to a comment delete that adds nothing to what AbstractResponse carries.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.network.restful.api.AbstractResponse;

public class FeedsCommentsDestroyResponse extends AbstractResponse {

}

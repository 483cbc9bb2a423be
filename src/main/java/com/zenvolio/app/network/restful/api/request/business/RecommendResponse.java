package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a saved recommendation.
 */
public class RecommendResponse extends AbstractResponse {


}

package com.zenvolio.app.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of a praise.
 */
public class PraiseResponse extends AbstractResponse {


}

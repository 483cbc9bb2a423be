package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of publishing or editing a meet-up or simple activity; only the envelope is read.
 */
public class MateCreateResponse extends AbstractResponse {
}

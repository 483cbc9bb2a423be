package com.zenvolio.app.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of /v1/registerV2/send_code; only the envelope is read.
 */
public class RegisterV2SendCodeResponse extends AbstractResponse {

}

package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * The questionnaire of the invite-code application: each entry is a JSON object string.
 */
public class ApplyInfoGetResponse extends AbstractResponse {

    private List<String> ret;

    public List<String> getRet() {
        return ret;
    }
}

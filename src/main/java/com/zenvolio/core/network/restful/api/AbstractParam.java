package com.zenvolio.core.network.restful.api;

import java.util.Map;

/**
 * Parameters of one REST endpoint, built from the access token. Subclasses keep their values in
 * fields and write them into params/pathParams when these are read.
 */
public abstract class AbstractParam extends BaseApiParam {

    public AbstractParam(String token) {
        super(token);
    }

    @Override
    public abstract Map<String, String> getHeaders();

    @Override
    public abstract int getMethod();

    @Override
    public abstract Map<String, String> getParams();

    @Override
    public abstract Map<String, String> getPathParams();

    @Override
    public abstract Class getResponseClazz();

    @Override
    public abstract String getRestUrl();

}

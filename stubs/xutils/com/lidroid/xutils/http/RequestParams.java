/*
 * Stand-in for the xUtils 2 SDK (com.lidroid.xutils), which no Maven registry serves.
 * Written from the app's calls; only the members the app uses.
 */
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers and form fields of a request.
 */
public class RequestParams {

    final Map<String, String> headers = new LinkedHashMap<String, String>();

    final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

}

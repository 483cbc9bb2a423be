package com.zenvolio.app.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlParser {

    private String baseUrl;
    private Map<String, String> params;

    /**
     * init with a url.
     *
     * @param sourceUrl a complite url, or a url without params.
     */
    public UrlParser(String sourceUrl){
        params = new HashMap<String, String>();
        String[] temp = sourceUrl.split(":");
        if(temp != null && temp.length > 0){
            baseUrl = temp[0];
        }else{
            throw new IllegalArgumentException("地址不正确");
        }
        if(TextUtils.isEmpty(baseUrl)){
            throw new IllegalArgumentException("地址不正确");
        }
        String[] parts = sourceUrl.split("\\?");
        if(parts != null && parts.length > 0){
            // Everything after the last '?' is read as the query. There "a=b=c" keeps only "b",
            // "x=" is dropped for having no value, values are not URL-decoded, and a repeated name
            // keeps its last value.
            String query = parts[parts.length - 1];
            if(!TextUtils.isEmpty(query)){
                parts = query.split("&");
                if(params != null && parts.length > 0){
                    for(int i=0;i<parts.length;i++){
                        String[] pair = parts[i].split("=");
                        // skip parts that are not name=value pairs
                        if(pair.length > 1){
                            params.put(pair[0], pair[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * get the param of this url.
     * @param name
     * @return the value of this param
     */
    public String getParam(String name) {
        // Returns null for a name not in the query.
        return params.get(name);
    }

}

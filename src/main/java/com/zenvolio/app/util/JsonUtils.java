/*
 * Concatenates the values of a JSON object string in the order obj.keys() returns them, with
 * divide between values. Empty or unparsable input gives an empty string.
 */
package com.zenvolio.app.util;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String joinValues(String data,String divide){
        StringBuilder sb = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    sb.append(obj.opt(iterator.next()));
                    // For {"a":1,"b":2} and "," the result is "1,2", with no trailing divider.
                    if (iterator.hasNext())
                        sb.append(divide);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}

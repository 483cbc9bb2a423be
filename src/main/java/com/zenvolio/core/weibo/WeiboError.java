/*
 * Parses a Weibo error JSON body into the error, error_code and request strings and formats them
 * back as one line.
 */
package com.zenvolio.core.weibo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboError {

	public String error;
	public String errorCode;
	public String request;

	/**
	 * Returns null for null or empty input. Malformed JSON still yields an object with all fields
	 * null, while a missing key becomes an empty string through optString.
	 */
	public static WeiboError parse(String jsonString) {
		WeiboError error = null;
		if (!TextUtils.isEmpty(jsonString)) {
			error = new WeiboError();
			try {
				JSONObject json = new JSONObject(jsonString);
				error.error = json.optString("error");
				error.errorCode = json.optString("error_code");
				error.request = json.optString("request");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return error;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + errorCode + ", request: "
				+ request;
	}
}

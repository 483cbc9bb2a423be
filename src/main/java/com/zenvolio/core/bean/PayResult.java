/*
 * Parses a payment result string into resultStatus, result and memo. The constructor splits the
 * string and passes each piece to getValue, which strips the key and braces.
 */
package com.zenvolio.core.bean;

import android.text.TextUtils;

/**
 * The Alipay SDK's result string, "resultStatus={9000};memo={...};result={...}", split into its
 * three values.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // Empty or null input leaves all three fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Each ';'-separated piece is matched separately, by the key it starts with.
        for (String resultParam : rawResult.split(";")) {
            // "resultStatus" must be tested before "result", because it also starts with "result".
            // Otherwise it would go to result, and getValue would return null, since "result={" is
            // not its prefix.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // For "memo={a}", the prefix length is 6 and end is 7, giving "a". "memo={}" gives "". A
        // missing closing brace or wrong prefix gives null.
        int end = content.lastIndexOf("}");
        if (!content.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}

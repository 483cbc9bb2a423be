package com.zenvolio.app.util;

import android.text.TextUtils;

/**
 * Reads the result string the Alipay SDK hands back after a payment,
 * e.g. "resultStatus={9000};memo={...};result={...}". Only resultStatus is read by callers.
 */
public class PayResult2 {

    private String resultStatus;

    public PayResult2(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            }
        }
    }

    private String valueOf(String content, String key) {
        String prefix = key + "={";
        int end = content.lastIndexOf("}");
        if (!content.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

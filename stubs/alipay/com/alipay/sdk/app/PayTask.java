// Stand-in for the Alipay SDK (alipaySdk, com.alipay.sdk.app.PayTask): only the members this project calls.
// No Alipay client or server is reachable from here: every payment answers "cancelled by the user"
// (resultStatus 6001), so nothing is ever paid by this stand-in. The answer has the form
// resultStatus={...};memo={...};result={...} that the callers' result parsers read.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}

// Stand-in for the Tencent QQ Connect SDK (open_sdk, com.tencent.tauth): only the members this project calls.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

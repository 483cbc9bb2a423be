// Stand-in for the Tencent QQ Connect SDK (open_sdk, com.tencent.tauth): only the members this project calls.
package com.tencent.tauth;

/** The error an answer carries: a code and a message saying why. */
public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}

/*
 * Status fields shared by every reply; Gson fills these private fields by name from the JSON, and
 * subclasses add fields for their endpoints.
 */
package com.zenvolio.core.network.restful.api;

/**
 * Envelope of every REST reply. The endpoint's own fields stand beside these keys in the same
 * flat JSON object:
 * {"success":true,"errorCode":"0","msg":"","subCode":"","subMsg":"", ...}
 */
public abstract class AbstractResponse {

    /**
     * False when the key is missing, since Gson leaves primitives at their default.
     */
    private boolean success;

    /**
     * Kept as a string; MyResponseListener compares it with "4" and "5".
     */
    private String errorCode;

    private String msg;

    private String subCode;

    /**
     * MyResponseListener shows this in preference to msg when it is not empty.
     */
    private String subMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSubCode() {
        return subCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

}

package com.zenvolio.stub.server;

/**
 * A business error. Volley routes answer it inside the flat envelope (success false with these
 * codes, HTTP 200), Retrofit routes as {"code":..,"message":..}.
 */
public class ApiError extends RuntimeException {

    /** Codes the app's listeners react to: "4" and "5" show the message to the user. */
    public static final String NOT_LOGGED_IN = "4";
    public static final String BUSINESS = "5";

    public final String errorCode;
    public final String subCode;
    public final String subMsg;
    /** The code of a Retrofit reply. */
    public final int httpCode;

    public ApiError(String errorCode, String subCode, String msg) {
        this(errorCode, subCode, msg, "4".equals(errorCode) ? 401 : 400);
    }

    public ApiError(String errorCode, String subCode, String msg, int httpCode) {
        super(msg);
        this.errorCode = errorCode;
        this.subCode = subCode;
        this.subMsg = msg;
        this.httpCode = httpCode;
    }

    /** A business error ("5") with a sub code the callers test and a message for the user. */
    public static ApiError business(String subCode, String msg) {
        return new ApiError(BUSINESS, subCode, msg);
    }

    public static ApiError notLoggedIn() {
        return new ApiError(NOT_LOGGED_IN, "invalid_token", "请先登录");
    }

    public static ApiError forbidden(String what) {
        return new ApiError(NOT_LOGGED_IN, "forbidden", what, 403);
    }

    public static ApiError notFound(String what) {
        return new ApiError(BUSINESS, "not_found", what, 404);
    }
}

/*
 * Volley error listener that prints each error and, when it is enabled and has a context, shows a
 * short toast chosen by the error type: timeout, no connection, or any other failure.
 */
package com.zenvolio.core.network.restful.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Listener of transport and HTTP errors. Subclasses call super.onErrorResponse. With showError
 * (the default) the error is told to the user.
 */
public class MyResponseErrorListener implements Response.ErrorListener {

    protected Context context;

    private boolean showError = true;

    public MyResponseErrorListener(Context context) {
        this.context = context;
    }

    public MyResponseErrorListener(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error != null) {
            // The stack trace is printed even when the toast is turned off.
            error.printStackTrace();
        }
        if (!showError || context == null) {
            return;
        }
        String message;
        // TimeoutError is tested first; every other error not matched here gets the generic
        // message.
        if (error instanceof TimeoutError) {
            message = "网络连接超时";
        } else if (error instanceof NoConnectionError) {
            message = "网络连接失败";
        } else {
            message = "请求失败";
        }
        // The application context keeps the toast from holding on to an Activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

}

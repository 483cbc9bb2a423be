package com.zenvolio.core.network.restful.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;

/**
 * Listener of a parsed reply. Subclasses call super.onResponse first and then test isSuccess().
 * With showError (the default) a business error of code "4" or "5" shows the server's message.
 */
public class MyResponseListener<T> implements Response.Listener<T> {

    protected Context context;

    private boolean showError = true;

    public MyResponseListener(Context context) {
        this.context = context;
    }

    public MyResponseListener(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    @Override
    public void onResponse(T response) {
        if (!showError || context == null || !(response instanceof AbstractResponse)) {
            return;
        }
        AbstractResponse r = (AbstractResponse) response;
        if (!r.isSuccess() && ("4".equals(r.getErrorCode()) || "5".equals(r.getErrorCode()))) {
            String message = !TextUtils.isEmpty(r.getSubMsg()) ? r.getSubMsg() : r.getMsg();
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

}

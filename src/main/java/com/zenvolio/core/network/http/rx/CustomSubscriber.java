/*
 * Base RxJava subscriber that passes each item to an overridable onSuccess and turns errors into
 * toasts chosen by exception type. It hides an optional progress dialog when the stream completes
 * or fails. Each instance registers itself with the CompositeDisposableUtils singleton when
 * constructed, so a single unSubscriptions() call there can cancel it and dismiss its dialog.
 */
package com.zenvolio.core.network.http.rx;

import android.content.Context;
import android.util.Log;

import okhttp3.ResponseBody;

import com.zenvolio.core.network.http.utils.CompositeDisposableUtils;
import com.zenvolio.core.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class CustomSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "RX_ERROR";

    private Context mContext;
    private Gson mGson;
    private CustomConsumer dialogConsumer;//进度条对话框

    private CompositeDisposableUtils compositeDisposableUtils = CompositeDisposableUtils.getInstance();

    public CustomSubscriber(Context context) {
        this.mContext = context;
        mGson = new Gson();
        // Registering also prunes already unsubscribed entries from the shared set before this one
        // is added.
        compositeDisposableUtils.addSubscription(this);
    }

    public CustomSubscriber(Context context,CustomConsumer consumer){
        this.mContext = context;
        this.dialogConsumer = consumer;
        mGson = new Gson();
        compositeDisposableUtils.addSubscription(this);
    }

    public CustomConsumer getDialogConsumer() {
        return dialogConsumer;
    }

    /**
     * Each item goes to onSuccess, which subscribers override.
     */
    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /**
     * Empty by default, so items are dropped unless a subclass overrides it.
     */
    public void onSuccess(T t) {
    }

    @Override
    public void onCompleted() {
        // Dismissal happens only when a consumer was passed through the second constructor.
        if(dialogConsumer != null){
            dialogConsumer.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {
        // ConnectException is a subclass of SocketException, so it must be tested first or it
        // would get the timeout toast.
        if(e instanceof ConnectException){
            CommonUtils.showToast(mContext, "网络已断开！");
        } else if (e instanceof HttpException) {
            try {
                // A body that reads without error gets a generic toast; a read that throws gets
                // the toast from the catch below.
                ResponseBody errorBody = ((HttpException) e).response().errorBody();
                if (errorBody != null) {
                    errorBody.string();
                }
                CommonUtils.showToast(mContext, "网络异常，请稍后再试！");
            } catch (JsonSyntaxException | IOException tIO) {
                Log.e(TAG, "CustomSubscriber onError: ", tIO);
                if(tIO instanceof JsonSyntaxException){
                    CommonUtils.showToast(mContext, "服务器正在启动~");
                } else {
                    CommonUtils.showToast(mContext, "网络异常，请稍后再试！");
                }
            }
        } else if (e instanceof SocketTimeoutException || e instanceof SocketException) {
            // An exception that matches none of these branches shows no toast, but it is still
            // logged and still dismisses the dialog below.
            CommonUtils.showToast(mContext, "网络连接超时！");
        }

        StringWriter errorStackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(errorStackTrace));
        Log.e(TAG, "CustomSubscriber onError: ", e );
        // dialog消失
        if(dialogConsumer != null){
            // RxJava does not call onCompleted after onError, so the dialog must also be dismissed
            // here.
            dialogConsumer.dismiss();
        }
    }
}

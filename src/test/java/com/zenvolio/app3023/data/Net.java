/*
 * Runs a single request to its end inside a Robolectric test and hands back what reached the
 * listeners. send wraps a parameter object in an ApiRequest and queues it with RequestManager
 * under a role id. The ApiRequest's anonymous listeners run the app's own listener handling first,
 * then record the outcome in a Reply. rx subscribes to an Observable on the Android main thread
 * through a CustomSubscriber and fills an RxReply in the same way. Both call AppRun.pump(20) until
 * a callback sets done or 20 seconds pass, and throw an AssertionError on timeout.
 */
package com.zenvolio.app3023.data;

import com.android.volley.VolleyError;
import com.zenvolio.app3023.AppRun;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.BaseApiParam;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

import com.zenvolio.core.network.http.rx.CustomSubscriber;

import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/** Sends a parameter object the way the app's screens do and waits for what reaches the listeners. */
final class Net {

    /**
     * Filled by whichever listener fires. Exactly one of response or error is expected to be set
     * once done is true.
     */
    static final class Reply<T> {
        T response;
        VolleyError error;
        boolean done;
    }

    private Net() {
    }

    /** ApiRequest + RequestManager.add for the role; the listeners' own handling (toasts) runs when showError. */
    static <T> Reply<T> send(BaseApiParam param, long roleId, boolean showError) throws InterruptedException {
        // Declared final so the anonymous listeners below can write into it.
        final Reply<T> reply = new Reply<T>();
        ApiRequest<T> request = new ApiRequest<T>(param,
                new MyResponseListener<T>(RuntimeEnvironment.application, showError) {
                    @Override
                    public void onResponse(T response) {
                        // The superclass runs first, so its handling, which depends on showError,
                        // has happened before the test reads the reply.
                        super.onResponse(response);
                        reply.response = response;
                        reply.done = true;
                    }
                }, new MyResponseErrorListener(RuntimeEnvironment.application, showError) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        reply.error = error;
                        reply.done = true;
                    }
                });
        // Only queues the request. The outcome arrives through the listeners while the loop below
        // pumps.
        RequestManager.add(request, roleId);
        // The deadline is 20 seconds from now. Each AppRun.pump(20) call gives callbacks a chance
        // to run until done flips.
        long end = System.currentTimeMillis() + 20000;
        while (!reply.done && System.currentTimeMillis() < end) {
            AppRun.pump(20);
        }
        // Reached only on timeout. The URL in the message names the request that never answered.
        if (!reply.done) {
            throw new AssertionError("no reply from " + request.getUrl());
        }
        return reply;
    }

    /**
     * Holds the first onNext value or the error. Later onNext calls would overwrite value.
     */
    static final class RxReply<T> {
        T value;
        Throwable error;
        boolean done;
    }

    /** Subscribes as the app's screens do (main thread, CustomSubscriber) and waits for onNext or onError. */
    static <T> RxReply<T> rx(Observable<T> call) throws InterruptedException {
        final RxReply<T> reply = new RxReply<T>();
        // observeOn(mainThread) delivers the callbacks through the main looper, which the pumping
        // loop below advances.
        call.observeOn(AndroidSchedulers.mainThread()).subscribe(new CustomSubscriber<T>(RuntimeEnvironment.application) {
            @Override
            public void onNext(T value) {
                reply.value = value;
                reply.done = true;
            }

            @Override
            public void onError(Throwable e) {
                // Unlike onNext, the subscriber's own error handling runs before the error is
                // recorded.
                super.onError(e);
                reply.error = e;
                reply.done = true;
            }
        });
        // Same 20-second wait as send. Completion without onNext or onError never sets done, so it
        // ends in the AssertionError below.
        long end = System.currentTimeMillis() + 20000;
        while (!reply.done && System.currentTimeMillis() < end) {
            AppRun.pump(20);
        }
        if (!reply.done) {
            throw new AssertionError("no Retrofit reply");
        }
        return reply;
    }
}

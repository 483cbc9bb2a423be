/*
 * Shows a ProgressBarDialog, built from the given Context, each time it is called as an RxJava
 * Action0. CustomSubscriber and CompositeDisposableUtils call dismiss() to hide it.
 */
package com.zenvolio.core.network.http.rx;

import android.content.Context;

import com.zenvolio.core.view.dialog.ProgressBarDialog;

import rx.functions.Action0;

public class CustomConsumer implements Action0 {

    private ProgressBarDialog progressDialog = null;

    public CustomConsumer(Context context){
        progressDialog = new ProgressBarDialog(context);
    }

    @Override
    public void call() {
        if(progressDialog != null){
            progressDialog.show();
        }
    }

    public void dismiss(){
        progressDialog.dismiss();
    }
}

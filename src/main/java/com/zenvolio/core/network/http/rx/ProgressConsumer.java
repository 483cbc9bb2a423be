/*
 * RxJava Action1 whose call ignores the value it receives.
 */
package com.zenvolio.core.network.http.rx;

import rx.functions.Action1;

public class ProgressConsumer implements Action1 {

    @Override
    public void call(Object o) {


    }
}

package com.zenvolio.core.network.http.rx;

import rx.c.b_2;

/**
 * call() accepts any value and does nothing with it.
 */
public class ProgressConsumer implements b_2 {

    @Override
    public void call(Object o) {


    }
}

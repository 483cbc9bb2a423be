/*
 * Holds the set of live CustomSubscriber instances in one process-wide object so they can all be
 * unsubscribed at once. Subscribers add themselves when constructed. unSubscriptions() dismisses
 * each one's dialog, unsubscribes it and then empties the set.
 */
package com.zenvolio.core.network.http.utils;

import com.zenvolio.core.network.http.rx.CustomConsumer;
import com.zenvolio.core.network.http.rx.CustomSubscriber;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rx.Subscriber;

public class CompositeDisposableUtils {
    /**
     * Created eagerly and only once. Every CustomSubscriber adds itself here; unsubscribed entries
     * are dropped when a new one is added or when all are unsubscribed.
     */
    private static final CompositeDisposableUtils instance = new CompositeDisposableUtils();

    private Set<CustomSubscriber> subscriptions;

    private CompositeDisposableUtils(){
        subscriptions = new HashSet<>();
    }

    public static CompositeDisposableUtils getInstance() {
        return instance;
    }

    // 添加监听
    public void addSubscription(CustomSubscriber subscription){
        // Iterator.remove lets entries be dropped while the set is walked without a
        // ConcurrentModificationException.
        Iterator<CustomSubscriber> iterator = this.subscriptions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isUnsubscribed()) {
                iterator.remove();
            }
        }
        this.subscriptions.add(subscription);
    }

    //判断所有观察者是否取消订阅
    public boolean isSubscriptions(){
        // Starts true, so an empty set reports that all subscribers are unsubscribed.
        boolean allUnsubscribed = true;
        for (Subscriber subscription : subscriptions) {
            if(!subscription.isUnsubscribed()){
                allUnsubscribed =  false;
                break;
            }
        }
        return allUnsubscribed;
    }

    // 取消订阅
    public void unSubscriptions(){

        for (CustomSubscriber subscription : subscriptions) {
            // Each subscriber is handled in its own try, so one that throws does not stop the rest
            // from being unsubscribed.
            try {
                CustomConsumer dialogConsumer = subscription.getDialogConsumer();
                if (dialogConsumer!=null){
                    dialogConsumer.dismiss();
                }
                subscription.unsubscribe();
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
        // Cleared after the loop rather than inside it, so the set is not changed while it is
        // being iterated.
        subscriptions.clear();
    }
}

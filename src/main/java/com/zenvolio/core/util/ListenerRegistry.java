/*
 * Process-wide map from a long id to a progress listener with start, progress and finish
 * callbacks. One part of the code registers a listener under an id, others look it up to report
 * progress, and the entry is removed when done.
 */
package com.zenvolio.core.util;

import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {

    public interface Listener {
        void onStart();

        void onProgress(int progress);

        void onFinish();
    }

    private static ListenerRegistry instance;
    /**
     * Guards only the map. Instance creation is guarded separately by the synchronized
     * getInstance.
     */
    private static final Object lock = new Object();

    /**
     * Putting an existing id replaces its listener. get returns null for an unknown id.
     */
    private Map<Long, Listener> listeners;

    private ListenerRegistry() {
        listeners = new HashMap<>();
    }

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public Listener get(long id) {
        synchronized (lock) {
            return listeners.get(id);
        }
    }

    public void put(long id, Listener listener) {
        synchronized (lock) {
            listeners.put(id, listener);
        }
    }

    public void remove(long id) {
        synchronized (lock) {
            listeners.remove(id);
        }
    }

}

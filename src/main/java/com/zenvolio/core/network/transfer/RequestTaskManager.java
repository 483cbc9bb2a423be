/*
 * Keeps lists of running xUtils HttpHandler downloads and OSS async tasks for each tag object a
 * caller chooses, so all work for a tag can be cancelled together. Each map has its own lock. Put
 * adds to the tag's list and creates that list on first use, remove forgets a tag without
 * cancelling anything, and cancel cancels every entry and then forgets the tag. All members are
 * static, so the constructor holds no state.
 */
package com.zenvolio.core.network.transfer;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.zenvolio.core.util.LogUtil2;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 请求管理类
 */
public class RequestTaskManager {
    /**
     * Keyed by the tag's equals and hashCode, so two distinct tag objects that compare equal share
     * one list.
     */
    private static final Map<Object, List<HttpHandler>> httpHandlers = new HashMap<Object, List<HttpHandler>>();
    private static final Map<Object, List<OSSAsyncTask>> asyncTasks = new HashMap<>();
    private static final Object httpLock = new Object();
    private static final Object asyncLock = new Object();

    public RequestTaskManager() {
    }

    public static List<OSSAsyncTask> getAsyncTasks(Object obj) {
        synchronized (asyncLock) {
            // Returns the stored list itself, or null when the tag has no tasks.
            return asyncTasks.get(obj);
        }
    }

    public static void putAsyncTask(Object obj, OSSAsyncTask task) {
        // The log call comes before the null check, so ignored calls with a null tag or task are
        // still logged.
        LogUtil2.logInfo("UploadDownloadManager", "putRequestToMap tag="+obj+", asyncTask="+task);
        if (obj != null && task != null) {
            synchronized (asyncLock) {
                List list;
                // A new ArrayList is made the first time a tag is seen. The same task added twice
                // appears in the list twice.
                if (!asyncTasks.isEmpty() && asyncTasks.containsKey(obj)) {
                    list = asyncTasks.get(obj);
                    list.add(task);
                } else {
                    list = new ArrayList<>();
                    list.add(task);
                    asyncTasks.put(obj, list);
                }
            }
        }

    }

    public static void putHttpHandler(Object obj, HttpHandler httpHandler) {
        LogUtil2.logInfo("UploadDownloadManager", "putRequestToMap tag="+obj+", httpHandler="+httpHandler);
        if (obj != null && httpHandler != null) {
            synchronized (httpLock) {
                List list;
                if (!httpHandlers.isEmpty() && httpHandlers.containsKey(obj)) {
                    list = httpHandlers.get(obj);
                    list.add(httpHandler);
                } else {
                    list = new ArrayList();
                    list.add(httpHandler);
                    httpHandlers.put(obj, list);
                }
            }
        }
    }

    /**
     * Only forgets the lists, and tasks already running keep running because nothing is cancelled
     * here.
     */
    public static void remove(Object obj) {
        synchronized (httpLock) {
            if (httpHandlers.containsKey(obj)) {
                httpHandlers.remove(obj);
            }
        }
        synchronized (asyncLock) {
            if (asyncTasks.containsKey(obj)) {
                asyncTasks.remove(obj);
            }
        }
    }

    /**
     * Calls cancel() on every entry stored for obj and then drops that list, first for httpHandlers and
     * then for asyncTasks. The two locks are taken one after the other and never nested, so no
     * lock order has to be kept.
     */
    public static void cancel(Object obj) {
        List list;
        synchronized (httpLock) {
            if (httpHandlers.containsKey(obj)) {
                list = httpHandlers.get(obj);
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    HttpHandler requestHandle = (HttpHandler) iterator.next();
                    // Each handler is cancelled while httpLock is held, so putHttpHandler calls
                    // for any tag wait until the loop ends.
                    requestHandle.cancel();
                }
                httpHandlers.remove(obj);
            }
        }
        synchronized (asyncLock) {
            if (asyncTasks.containsKey(obj)) {
                list = asyncTasks.get(obj);
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    OSSAsyncTask task = (OSSAsyncTask) iterator.next();
                    task.cancel();
                }
                asyncTasks.remove(obj);
            }
        }
    }

}

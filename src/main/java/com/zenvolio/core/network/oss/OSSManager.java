/*
 * Uploads local files to an object store through the OSS SDK and reports progress and results on
 * the main thread. The bucket is chosen by file type, image keys get their pixel size appended,
 * and on success a public URL is built from the endpoint, bucket and key. A shared client is built
 * lazily per uid, and its credential provider fetches temporary keys from the app server with
 * OkHttp. Callbacks live in a static map keyed by upload task and guarded by one lock, so callers
 * can swap or drop them while an upload runs. A finished flag settles the race between completion
 * and registration.
 */
package com.zenvolio.core.network.oss;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class OSSManager {

    private OSSManager() {}

    /**
     * Shared across uploads and rebuilt by getClient whenever a different uid is asked for;
     * clientUid records the uid it was built for.
     */
    private static OSSClient ossClient;
    /**
     * Created in initClient, so it exists only after the first getClient call; every upload calls
     * getClient before any callback can fire.
     */
    private static Handler mainHandler;
    private static OkHttpClient httpClient;

    private static long clientUid;

    /**
     * Entries are added by setCallback and removed by takeCallback when the upload ends, or by
     * removeCallback; every access holds lock.
     */
    private static final Map<com.alibaba.sdk.android.oss.internal.OSSAsyncTask, UploadCallback> callbacks = new HashMap<>();
    private static final Object lock = new Object();

    /**
     * The code treats 1 as audio, 2 as image and anything else as video.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FileType {}

    /**
     * Any value other than 1 or 2, including 0, falls through to the video bucket.
     */
    public static String getBucketName(@FileType int fileType) {
        if (fileType == 1) {
            return BaseApplication.getContext().getString(ResourceIds.string.bucket_name_audio);
        } else if (fileType == 2) {
            return BaseApplication.getContext().getString(ResourceIds.string.bucket_name_image);
        } else { // video
            return BaseApplication.getContext().getString(ResourceIds.string.bucket_name_video);
        }
    }

    /** The object store's address: the setting "zenvolio.oss.endpoint", else Aliyun's Shenzhen region. */
    static String endpoint() {
        return System.getProperty("zenvolio.oss.endpoint", "https://oss-cn-shenzhen.aliyuncs.com");
    }

    public static abstract class UploadCallback<T1 extends OSSRequest, T2 extends OSSResult> {

        public void onProgress(T1 request, long currentSize, long totalSize) {}

        public abstract void onSuccess(T1 request, T2 result, String path, String url);

        public abstract void onFailure(boolean isCanceled, T1 request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException);
    }

    public static String buildOssUrl(String bucketName, String path) {
        String url;

        try {
            URI uri = new URI(endpoint());
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String downloadUrlStr;
            if (!OSSUtils.isCname(host)) {
                host = bucketName + "." + host;
            }
            downloadUrlStr = scheme + "://" + host + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/" + com.alibaba.sdk.android.oss.common.utils.HttpUtil.urlEncode(path, "utf-8");

            url = downloadUrlStr;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    public static com.alibaba.sdk.android.oss.internal.OSSAsyncTask uploadFile(final long uid, @FileType final int type, final String path, final String objectKey, final UploadCallback<PutObjectRequest, PutObjectResult> callback) {
        // One-element arrays let the anonymous callbacks see the task, assigned only after
        // asyncPutObject returns, and the finished flag; both are read and written under lock.
        final com.alibaba.sdk.android.oss.internal.OSSAsyncTask[] tasks = new com.alibaba.sdk.android.oss.internal.OSSAsyncTask[1];
        final boolean[] finished = new boolean[1];

        //图片id后面拼接图片宽高
        String key;
        // inJustDecodeBounds reads only the header, not the pixels; an 800x600 image with key "k"
        // becomes "k.800x600", and a file that cannot be decoded leaves both sizes at -1.
        if (type == 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            key = objectKey + "." + width + "x" + height;
        } else {
            key = objectKey;
        }

        final PutObjectRequest request = new PutObjectRequest(getBucketName(type), key, path);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            // Per-request position of the last reported progress, in bytes.
            long lastProgress;

            @Override
            public void onProgress(final PutObjectRequest request, final long currentSize, final long totalSize) {
                // A smaller size than before means the upload restarted, e.g. after a retry, so
                // counting starts again from zero.
                if (currentSize < lastProgress) {
                    lastProgress = 0;
                }

                //间隔大于4K以上才回调
                if (currentSize - lastProgress >= 4 * 1024 || currentSize == totalSize) {
                    lastProgress = currentSize;

                    // Reads the registered callback, not the caller's argument, so setCallback and
                    // removeCallback take effect mid-upload; before registration the lookup finds
                    // nothing and progress is dropped.
                    final UploadCallback uploadCallback = getCallback(tasks[0]);
                    if (uploadCallback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadCallback.onProgress(request, currentSize, totalSize);
                            }
                        });
                    }
                }
            }
        });
        com.alibaba.sdk.android.oss.internal.OSSAsyncTask<PutObjectResult> ossAsyncTask = getClient(uid).asyncPutObject(request, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                // Image URLs have their first ".oss-cn" replaced with ".img-cn", changing the host
                // that is returned.
                String url = OSSManager.buildOssUrl(request.getBucketName(), request.getObjectKey());
                if (type == 2) {
                    url = url.replaceFirst("\\.oss-cn", ".img-cn");
                }
                LogUtil2.logError("OSSManager", "uploadFile onSuccess, path=" + request.getUploadFilePath() + " url=" + url);

                // takeCallback removes the entry, so success and failure together are delivered at
                // most once per upload.
                final UploadCallback uploadCallback = takeCallback(tasks, finished, callback);

                if (uploadCallback != null) {
                    final String finalUrl = url;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadCallback.onSuccess(request, result, request.getUploadFilePath(), finalUrl);
                        }
                    });
                }
            }

            @Override
            public void onFailure(final PutObjectRequest request, final com.alibaba.sdk.android.oss.ClientException clientException, final ServiceException serviceException) {
                if (clientException != null) {
                    LogUtil2.logError("OSSManager", "uploadFile onFailure, " + clientException.getCause() + " message=" + clientException.getMessage());
                }
                if (serviceException != null) {
                    LogUtil2.logError("OSSManager", "uploadFile onFailure, serviceException, ErrorCode=" + serviceException.getErrorCode()
                            + " RequestId=" + serviceException.getRequestId() + " HostId=" + serviceException.getHostId() + " RawMessage=" + serviceException.getRawMessage());
                }

                final UploadCallback uploadCallback = takeCallback(tasks, finished, callback);

                if (uploadCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cancellation can only be reported once the task reference is set;
                            // otherwise false is passed.
                            uploadCallback.onFailure(tasks[0] != null && tasks[0].isCanceled(), request, clientException, serviceException);
                        }
                    });
                }
            }
        });
        // Registered only after the upload has started. If the task has already finished by then,
        // the completion handler used the caller's callback directly and nothing is stored.
        synchronized (lock) {
            tasks[0] = ossAsyncTask;
            if (!finished[0]) {
                setCallback(ossAsyncTask, callback);
            }
        }

        return ossAsyncTask;
    }

    /**
     * Marks the upload finished and hands back the callback to tell: the registered one, removed
     * first so each gets at most one success or failure, or the caller's own while the task is not
     * yet registered.
     */
    private static UploadCallback takeCallback(com.alibaba.sdk.android.oss.internal.OSSAsyncTask[] tasks, boolean[] finished, UploadCallback callback) {
        synchronized (lock) {
            finished[0] = true;
            if (tasks[0] == null) {
                return callback;
            }
            UploadCallback registered = getCallback(tasks[0]);
            removeCallback(tasks[0]);
            return registered;
        }
    }

    /**
     * The SDK calls getFederationToken when it needs credentials; it POSTs uid and interest id
     * with the app's bearer token and builds a token from four JSON fields. Any failure, such as a
     * network error, a non-JSON body or a missing field, is printed and gives a null token.
     */
    private static void initClient(final long uid) {
        com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider credentialProvider = new com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider() {

            @Override
            public com.alibaba.sdk.android.oss.common.auth.OSSFederationToken getFederationToken() {
                com.alibaba.sdk.android.oss.common.auth.OSSFederationToken token;
                try {
                    initHttpClient();

                    LogUtil2.logError("OSSManager", "getFederationToken start, uid=" + uid + " iid=" + CommonUtils.getInterestId(BaseApplication.getContext()));
                    String url = Url.YUN_SERVER_URL + "/cloud/key/get/app";
                    FormBody body = new FormBody.Builder()
                            .add("uid", String.valueOf(uid))
                            .add("iid", String.valueOf(CommonUtils.getInterestId(BaseApplication.getContext())))
                            .build();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .header("Authorization", "bearer " + BaseApplication.getAccessToken())
                            .header("User-Agent", CommonUtils.getUserAgent())
                            .build();
                    // execute() blocks the calling thread until the whole response body is read.
                    String res = OSSManager.httpClient.newCall(request).execute().body().string();

                    JSONObject json = new JSONObject(res);
                    String accessKeyId = json.getString("accessKeyId");
                    String accessKeySecret = json.getString("accessKeySecret");
                    String securityToken = json.getString("securityToken");
                    String expiration = json.getString("expiration");
                    LogUtil2.logError("OSSManager", "getFederationToken accessKeyId=" + accessKeyId + " expiration=" + expiration);

                    token = new com.alibaba.sdk.android.oss.common.auth.OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                    token = null;
                }

                return token;
            }
        };

        com.alibaba.sdk.android.oss.ClientConfiguration conf = new com.alibaba.sdk.android.oss.ClientConfiguration();
        // Timeouts are 20 s for sockets and 30 s for connecting; at most 5 requests run at once
        // and each failed request is retried up to 2 times.
        conf.setMaxLogSize(15 * 1000);
        conf.setSocketTimeout(20 * 1000);
        conf.setConnectionTimeout(30 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        ossClient = new OSSClient(BaseApplication.getContext(), endpoint(), credentialProvider, conf);

        mainHandler = new Handler(Looper.getMainLooper());

        // Recorded after the client is built, so later calls with the same uid reuse it.
        clientUid = uid;
    }

    /**
     * Switching uid, e.g. 5 then 7, builds a new client whose credentials are fetched for 7.
     */
    private static OSSClient getClient(long uid) {
        if (ossClient == null || clientUid != uid) {
            initClient(uid);
        }
        return ossClient;
    }

    /**
     * Returns null when the task has no entry, whether it was never registered, was removed, or
     * has finished.
     */
    public static UploadCallback getCallback(com.alibaba.sdk.android.oss.internal.OSSAsyncTask asyncTask) {
        synchronized (lock) {
            return callbacks.get(asyncTask);
        }
    }

    public static void removeCallback(com.alibaba.sdk.android.oss.internal.OSSAsyncTask asyncTask) {
        synchronized (lock) {
            LogUtil2.logError("OSSManager", "removeCallback, asyncTask=" + asyncTask);
            callbacks.remove(asyncTask);
        }
    }

    /**
     * A null callback removes the entry instead. A completed task is not stored because
     * takeCallback has already run for it and nothing would remove the entry; the nested
     * removeCallback call re-enters lock, which synchronized allows.
     */
    public static void setCallback(com.alibaba.sdk.android.oss.internal.OSSAsyncTask asyncTask, UploadCallback callback) {
        synchronized (lock) {
            if (callback != null) {
                if (asyncTask.isCompleted()) {
                    LogUtil2.logError("OSSManager", "setCallback, asyncTask is completed, so don't set callback, asyncTask=" + asyncTask);
                } else {
                    LogUtil2.logError("OSSManager", "setCallback, asyncTask=" + asyncTask + ", callback=" + callback);
                    callbacks.put(asyncTask, callback);
                }
            } else {
                LogUtil2.logError("OSSManager", "setCallback, callback=null, so remove callback");
                removeCallback(asyncTask);
            }
        }
    }

    /**
     * Double-checked creation: the outer test skips locking once built, and the inner test stops
     * two threads that both saw null from building twice.
     */
    private static void initHttpClient() {
        if (httpClient == null) {
            synchronized (OSSManager.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
    }

}

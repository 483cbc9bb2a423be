package com.zenvolio.core.network.oss;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import c.p;
import c.w;
import c.z;

import com.a.a.a.a.a.b_2;
import com.a.a.a.a.b.b.e_2;
import com.a.a.a.a.c_2;
import com.a.a.a.a.d.f;
import com.a.a.a.a.d.g;
import com.a.a.a.a.d.i;
import com.a.a.a.a.d.j;
import com.a.a.a.a.d_2;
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

    private static c_2 ossClient;
    private static Handler mainHandler;
    private static w httpClient;

    private static long clientUid;

    private static final Map<com.a.a.a.a.c.c_2, UploadCallback> callbacks = new HashMap<>();
    private static final Object lock = new Object();

    @Retention(RetentionPolicy.SOURCE)
    public @interface FileType {}

    /**
     * Type 1 selects the audio bucket and 2 the image bucket. Any other value, including an
     * unknown one, falls through to the video bucket.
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

    public static abstract class UploadCallback<T1 extends f, T2 extends g> {

        public void onProgress(T1 request, long currentSize, long totalSize) {}

        public abstract void onSuccess(T1 request, T2 result, String path, String url);

        public abstract void onFailure(boolean isCanceled, T1 request, com.a.a.a.a.b_2 clientException, d_2 serviceException);
    }

    /**
     * Puts the bucket in front of the endpoint host unless the host check below rejects it. For
     * example, bucket "b" gives host "b.oss-cn-shenzhen.aliyuncs.com". Returns null if the
     * endpoint URI does not parse.
     */
    public static String buildOssUrl(String bucketName, String path) {
        String url;

        try {
            URI uri = new URI("https://oss-cn-shenzhen.aliyuncs.com");
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String downloadUrlStr;
            if (!e_2.b(host)) {
                host = bucketName + "." + host;
            }
            downloadUrlStr = scheme + "://" + host + "/" + com.a.a.a.a.b.b.c_2.a(path, "utf-8");

            url = downloadUrlStr;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    public static com.a.a.a.a.c.c_2 uploadFile(final long uid, @FileType final int type, final String path, final String objectKey, final UploadCallback<i, j> callback) {
        // One-element array so the anonymous callbacks can read the task, which is only assigned
        // once the async call has returned.
        final com.a.a.a.a.c.c_2[] tasks = new com.a.a.a.a.c.c_2[1];

        //图片id后面拼接图片宽高
        String key;
        // For images, only the bounds are decoded, and the key gets the size appended. For
        // example, key "abc" with an 800x600 file becomes "abc.800x600". If the file cannot be
        // decoded, the sizes stay -1, giving "abc.-1x-1".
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

        final i request = new i(getBucketName(type), key, path);
        request.a(new b_2<i>() {

            // Per-upload state. It resets when the reported size goes backwards, for example when
            // a transfer restarts.
            long lastProgress;

            @Override
            public void a(final i request, final long currentSize, final long totalSize) {
                if (currentSize < lastProgress) {
                    lastProgress = 0;
                }

                //间隔大于4K以上才回调
                if (currentSize - lastProgress >= 4 * 1024 || currentSize == totalSize) {
                    lastProgress = currentSize;

                    final UploadCallback uploadCallback = getCallback(tasks[0]);
                    if (uploadCallback != null) {
                        // All caller callbacks run on the main thread.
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
        com.a.a.a.a.c.c_2<j> ossAsyncTask = getClient(uid).a(request, new com.a.a.a.a.a.a_2<i, j>() {
            @Override
            public void a(final i request, final j result) {
                String url = OSSManager.buildOssUrl(request.a(), request.c());
                if (type == 2) {
                    // Image URLs use the first ".oss-cn" host label swapped to ".img-cn".
                    url = url.replaceFirst("\\.oss-cn", ".img-cn");
                }
                LogUtil2.logError("OSSManager", "uploadFile onSuccess, path=" + request.d() + " url=" + url);

                final UploadCallback uploadCallback = getCallback(tasks[0]);
                // The entry is removed before posting, so each registered callback gets at most
                // one success or failure.
                removeCallback(tasks[0]);

                if (uploadCallback != null) {
                    final String finalUrl = url;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadCallback.onSuccess(request, result, request.d(), finalUrl);
                        }
                    });
                }
            }

            @Override
            public void a(final i request, final com.a.a.a.a.b_2 clientException, final d_2 serviceException) {
                if (clientException != null) {
                    LogUtil2.logError("OSSManager", "uploadFile onFailure, " + clientException.getCause() + " message=" + clientException.getMessage());
                }
                if (serviceException != null) {
                    LogUtil2.logError("OSSManager", "uploadFile onFailure, serviceException, ErrorCode=" + serviceException.b()
                            + " RequestId=" + serviceException.c() + " HostId=" + serviceException.d() + " RawMessage=" + serviceException.e());
                }

                final UploadCallback uploadCallback = getCallback(tasks[0]);
                removeCallback(tasks[0]);

                if (uploadCallback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cancel flag is read from the task when the runnable runs.
                            uploadCallback.onFailure(tasks[0].c(), request, clientException, serviceException);
                        }
                    });
                }
            }
        });
        tasks[0] = ossAsyncTask;

        // Registered only after the upload has started. If the task has already finished by then,
        // setCallback stores nothing.
        setCallback(ossAsyncTask, callback);

        return ossAsyncTask;
    }

    private static void initClient(final long uid) {
        com.a.a.a.a.b.a.d_2 credentialProvider = new com.a.a.a.a.b.a.d_2() {

            @Override
            public com.a.a.a.a.b.a.e_2 a() {
                com.a.a.a.a.b.a.e_2 token;
                try {
                    // The shared HTTP client is built on the first credential fetch.
                    initHttpClient();

                    LogUtil2.logError("OSSManager", "getFederationToken start, uid=" + uid + " iid=" + CommonUtils.getInterestId(BaseApplication.getContext()));
                    String url = Url.YUN_SERVER_URL + "/cloud/key/get/app";
                    p body = new p.a_2()
                            .a("uid", String.valueOf(uid))
                            .a("iid", String.valueOf(CommonUtils.getInterestId(BaseApplication.getContext())))
                            .a();
                    z request = new z.a_2()
                            .a(url)
                            .a(body)
                            .a("Authorization", "bearer " + BaseApplication.getAccessToken())
                            .a("User-Agent", CommonUtils.getUserAgent())
                            .d();
                    String res = OSSManager.httpClient.a(request).b().h().string();

                    JSONObject json = new JSONObject(res);
                    String accessKeyId = json.getString("accessKeyId");
                    String accessKeySecret = json.getString("accessKeySecret");
                    String securityToken = json.getString("securityToken");
                    String expiration = json.getString("expiration");
                    LogUtil2.logError("OSSManager", "getFederationToken accessKeyId=" + accessKeyId + " expiration=" + expiration);

                    token = new com.a.a.a.a.b.a.e_2(accessKeyId, accessKeySecret, securityToken, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                    token = null;
                }

                return token;
            }
        };

        com.a.a.a.a.a_2 conf = new com.a.a.a.a.a_2();
        conf.d(15 * 1000);
        conf.b(20 * 1000);
        conf.c(30 * 1000);
        conf.a(5);
        conf.e(2);

        ossClient = new c_2(BaseApplication.getContext(), "https://oss-cn-shenzhen.aliyuncs.com", credentialProvider, conf);

        mainHandler = new Handler(Looper.getMainLooper());

        // The client is bound to this uid. getClient rebuilds it, along with mainHandler, whenever
        // a different uid is passed.
        clientUid = uid;
    }

    private static c_2 getClient(long uid) {
        if (ossClient == null || clientUid != uid) {
            initClient(uid);
        }
        return ossClient;
    }

    /**
     * The callback map is reached from upload threads and callers, so every access goes through
     * lock.
     */
    public static UploadCallback getCallback(com.a.a.a.a.c.c_2 asyncTask) {
        synchronized (lock) {
            return callbacks.get(asyncTask);
        }
    }

    public static void removeCallback(com.a.a.a.a.c.c_2 asyncTask) {
        synchronized (lock) {
            LogUtil2.logError("OSSManager", "removeCallback, asyncTask=" + asyncTask.toString());
            callbacks.remove(asyncTask);
        }
    }

    /**
     * A null callback removes any existing entry. A task that has already completed gets no entry.
     */
    public static void setCallback(com.a.a.a.a.c.c_2 asyncTask, UploadCallback callback) {
        synchronized (lock) {
            if (callback != null) {
                if (asyncTask.b()) {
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

    private static void initHttpClient() {
        if (httpClient == null) {
            synchronized (OSSManager.class) {
                // Checked again inside the lock so that concurrent first calls build only one
                // client.
                if (httpClient == null) {
                    httpClient = new w.a_2()
                            .b(15, TimeUnit.SECONDS)
                            .c(15, TimeUnit.SECONDS)
                            .a(15, TimeUnit.SECONDS)
                            .a();
                }
            }
        }
    }

}

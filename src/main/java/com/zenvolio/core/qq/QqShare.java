/*
 * Builds QQ share bundles for a link with title, summary and one image, and dispatches them
 * through the Tencent SDK to either a QQ chat or Qzone. Each call creates a fresh Tencent instance
 * from the qq_key string resource. When the caller passes null, a no-op IUiListener is
 * substituted, so the SDK always receives a listener. A non-empty local file path takes priority
 * over a remote image URL, and remote URLs are first scaled to 50x50.
 */
package com.zenvolio.core.qq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShare {

    public static void shareToQq(Activity activity, final String url, final String title, String imageUrl, String localFilePath, String summary, IUiListener listener){
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("targetUrl", url);
        bundle.putString("summary", summary);
        if (!TextUtils.isEmpty(localFilePath)){
            bundle.putString("imageLocalUrl", localFilePath);
        }else {
            bundle.putString("imageUrl", TextUtils.isEmpty(imageUrl)?"http://": CommonUtils.getScaledImageUrl(imageUrl,50.0F,50.0F));
        }
        bundle.putInt("req_type", 1);
        // A null listener is replaced by an implementation whose three callbacks do nothing, so
        // results are silently dropped.
        if (listener == null){
            listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {

                }

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onCancel() {

                }
            };
        }

        // A new Tencent instance is created on every share rather than kept between calls.
        Tencent iuiListener = Tencent.createInstance(activity.getResources().getString(ResourceIds.string.qq_key), BaseApplication.getContext());
        iuiListener.shareToQQ(activity, bundle, listener);

    }

    /**
     * Same as shareToQq, but also stores the image as a list and dispatches through shareToQzone instead of
     * shareToQQ.
     */
    public static void shareToQzone(Activity activity, final String url, final String title, String imageUrl, String localFilePath, String summary, IUiListener listener){
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("targetUrl", url);
        bundle.putString("summary", summary);
        if (!TextUtils.isEmpty(localFilePath)){
            bundle.putString("imageLocalUrl", localFilePath);
        }else {
            imageUrl = TextUtils.isEmpty(imageUrl)?"http://": CommonUtils.getScaledImageUrl(imageUrl,50.0F,50.0F);
            bundle.putString("imageUrl", imageUrl);
        }
        // The list is stored under the same "imageUrl" key as the single string put above, and
        // Bundle keeps only the last value, so the list replaces that string.
        ArrayList<String> list = new ArrayList<>();
        list.add(imageUrl);
        bundle.putStringArrayList("imageUrl", list);
        bundle.putInt("req_type", 1);
        if (listener == null){
            listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {

                }

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onCancel() {

                }
            };
        }

        // Same per-call Tencent creation as shareToQq.
        Tencent iuiListener = Tencent.createInstance(activity.getResources().getString(ResourceIds.string.qq_key), BaseApplication.getContext());
        iuiListener.shareToQzone(activity, bundle, listener);
    }
}

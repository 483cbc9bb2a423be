/*
 * Shares a link to the Weibo client through a lazily created singleton, as one message holding
 * hashtag text, an image and a webpage card. share registers the API on first use through
 * ensureRegistered and checks that the installed client supports the SDK. Only then does it build
 * and send the message; otherwise it shows a toast. The same bitmap serves as both the posted
 * image and the card thumbnail.
 */
package com.zenvolio.core.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShare {

    private static WeiboShare instance;
    /**
     * Null until the first share, then created and registered once by ensureRegistered.
     */
    private IWeiboShareAPI weiboShareApi;

    private WeiboShare() {
    }

    public synchronized static WeiboShare getInstance() {
        if (instance == null)
            instance = new WeiboShare();
        return instance;
    }

    private BaseMediaObject createWebpageObject(String title, String description, Bitmap thumb, String url) {
        WebpageObject mediaObject = new WebpageObject();
        // Each card gets a fresh GUID, so repeated shares of the same URL are separate objects.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = url;
        return mediaObject;
    }

    private ImageObject createImageObject(Bitmap thumb) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(thumb);
        return imageObject;
    }

    /**
     * thumb feeds both createImageObject and the webpage thumbnail, so one bitmap appears twice in
     * the message.
     */
    private WeiboMultiMessage createMultiMessage(String title, String description, Bitmap thumb, String url) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
        weiboMessage.textObject = createTextObject();
        weiboMessage.imageObject = createImageObject(thumb);// 设置 Image 数据
        weiboMessage.mediaObject = createWebpageObject(title, description, thumb, url);
        return weiboMessage;
    }

    // 发送消息到微博，设置分享内容
    private void sendMessage(Activity activity, String title, String description, Bitmap thumb, String url) {
        // This is reached only from share, after ensureRegistered has run.
        if (weiboShareApi != null) {
            // A null description becomes "" before it goes into the webpage object.
            if (TextUtils.isEmpty(description)) {
                description = "";
            }
            WeiboMultiMessage message = createMultiMessage(title, description, thumb, url);
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The millisecond timestamp is the transaction id, so two shares in the same
            // millisecond share one id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = message;

            // 3. 发送请求消息到微博，唤起微博分享界面
            weiboShareApi.sendRequest(activity, request);
        }
    }

    /**
     * registerApp runs only on the first call, because later calls find the API already set.
     */
    private void ensureRegistered() {
        if (weiboShareApi == null) {
            weiboShareApi = WeiboShareSDK.createWeiboAPI(BaseApplication.getContext(),
                    CommonUtils.getWeiboAppKey(BaseApplication.getContext()));
            weiboShareApi.registerApp();
        }
    }

    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = "#" + BaseApplication.getContext().getString(ResourceIds.string.weibo_share_subject) + "# "
                + (TextUtils.isEmpty(BaseApplication.getContext().getString(ResourceIds.string.weibo_share_at)) ? ""
                : ("@" + BaseApplication.getContext().getString(ResourceIds.string.weibo_share_at) + " "));
        return textObject;
    }

    /**
     * A client that is missing or lacks SDK support gets a fixed Chinese toast, and nothing is
     * sent.
     */
    public void share(Activity activity, String title, String description, Bitmap thumb, String url) {
        ensureRegistered();
        // 1. 检查微博客户端环境是否正常
        // 2. 检查微博客户端是否支持 SDK
        if ( weiboShareApi != null && weiboShareApi.isWeiboAppSupportAPI()) {
            sendMessage(activity, title, description, thumb, url);
        } else {
            CommonUtils.showToast(BaseApplication.getContext(), "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
        }
    }

    public IWeiboShareAPI getWeiboShareApi() {
        return weiboShareApi;
    }
}

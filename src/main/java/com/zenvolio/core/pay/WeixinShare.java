/*
 * Wraps the WeChat open API behind a lazily created singleton for image and webpage sharing,
 * payment requests and login. The IWXAPI handle is created on first need by isWeixinInstalled or
 * login, and the share and pay paths call isWeixinInstalled before touching api. When WeChat is
 * absent, share methods notify the stored ShareCallback and pay requests notify the
 * WeixinResultListener, each followed by a toast. The callback and listener live on the singleton
 * and are exposed through getters.
 */
package com.zenvolio.core.pay;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeixinShare {

    private static WeixinShare instance;
    /**
     * Null until isWeixinInstalled or login creates it; registerApp is invoked only in
     * sendPayRequest, on every pay call.
     */
    private IWXAPI api;
    private ShareCallback callback;
    private WeixinResultListener resultListener;

    private WeixinShare() {
    }

    public interface ShareCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; nothing here ever clears
     * it.
     */
    public synchronized static WeixinShare getInstance() {
        if (instance == null)
            instance = new WeixinShare();
        return instance;
    }

    /**
     * Type "img" at millisecond 12345 gives "img12345", and a null type gives just "12345"; two
     * calls in the same millisecond with the same type produce the same id.
     */
    private String generateTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 缩略图压缩到 32KB 以内，质量降到 0 仍不够时返回 null
    private byte[] compressThumb(Bitmap bitmap) {
        // Quality goes 60, 50, 40, 30, 20, 10; the step that would reach 0 returns null instead of
        // compressing, so quality 0 is never tried.
        int quality = 60;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // The limit is 32 * 1024 = 32768 bytes; a 40000-byte result fails it, while exactly 32768
        // passes.
        while (baos.size() / 1024f > 32f) {
            // compress appends to the stream, so without the reset each retry would add to the
            // previous output and the size could never shrink.
            baos.reset();
            quality -= 10;
            if (quality == 0)
                return null;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * compress the image to byte[]
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil2.logInfo("WeixinShareUtils", "bitmapToByteArray  length " + result.length);
        return result;
    }

    /**
     * Both bitmaps are recycled inside this method, so the caller must not draw or reuse them
     * afterwards.
     */
    public void shareImage(Bitmap thumb, Bitmap bitmap, int scene) {
        if (isWeixinInstalled()) {
            WXImageObject imgObj = new WXImageObject();
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            imgObj.imageData = bitmapToByteArray(bitmap, false);
            bitmap.recycle();
            msg.thumbData = compressThumb(thumb);
            thumb.recycle();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = generateTransaction("img");
            req.message = msg;
            // Any nonzero scene is sent as 1 and only 0 stays 0, so a scene of 2 becomes 1.
            req.scene = scene != 0 ? 1 : 0;
            api.sendReq(req);
        } else {
            if (callback != null)
                callback.onFailure();
            CommonUtils.showToast(BaseApplication.getContext(),
                    BaseApplication.getContext().getString(ResourceIds.string.is_no_weixin));
        }
    }

    public void setResultListener(WeixinResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Despite the name, this overload sends nothing; it only stores the listener that the PayReq
     * overload reports -1 to.
     */
    public void sendPayRequest(WeixinResultListener listener) {
        setResultListener(listener);
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * The app id is registered before each send. If registration throws, the request is not sent
     * and the caller gets no signal.
     */
    public void sendPayRequest(PayReq payRequest) {
        if (isWeixinInstalled()) {
            try {
                api.registerApp(CommonUtils.getWeixinAppId(BaseApplication.getContext()));
                api.sendReq(payRequest);
            } catch (Exception e) {
                // 发送失败时忽略
            }
        } else {
            if (resultListener != null) {
                resultListener.onWeixinPayResult(-1);
            }
            CommonUtils.showToast(BaseApplication.getContext(),
                    BaseApplication.getContext().getString(ResourceIds.string.is_no_weixin));
        }
    }

    /**
     * Unlike shareImage, the thumb is optional here and no bitmap is recycled.
     */
    public void shareWebpage(String url, String caption, String description, Bitmap thumb, int scene) {
        if (isWeixinInstalled()) {
            try {
                WXMediaMessage msg = new WXMediaMessage();

                if (thumb != null) {
                    msg.thumbData = compressThumb(thumb);
                }

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                msg.mediaObject = webpage;
                msg.description = description;
                // An empty or null caption is replaced with a fixed Chinese default title.
                if (!TextUtils.isEmpty(caption))
                    msg.title = caption;
                else
                    msg.title = "暂无描述";
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The webpage share reuses the "img" transaction prefix.
                req.transaction = generateTransaction("img");
                req.message = msg;
                req.scene = scene == 0 ? 0 : 1;
                api.sendReq(req);
            } catch (Exception e) {
                // 发送失败时忽略
            }
        } else {
            if (callback != null)
                callback.onFailure();
            CommonUtils.showToast(BaseApplication.getContext(),
                    BaseApplication.getContext().getString(ResourceIds.string.is_no_weixin));
        }

    }

    public ShareCallback getCallback() {
        return callback;
    }

    public WeixinResultListener getResultListener() {
        return resultListener;
    }

    /**
     * Creates api if needed but does not check whether WeChat is installed before sending the auth
     * request with user-info scope.
     */
    public void login() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(BaseApplication.getContext(),
                    CommonUtils.getWeixinAppId(BaseApplication.getContext()));
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "finger_login";
        api.sendReq(req);
    }

    /**
     * Lazily creates the api handle, so calling this first is what makes api non-null for the
     * share and pay paths.
     */
    public boolean isWeixinInstalled() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(BaseApplication.getContext(),
                    CommonUtils.getWeixinAppId(BaseApplication.getContext()));
        }
        // 检查是否安装了微信
        return api.isWXAppInstalled();
    }
}

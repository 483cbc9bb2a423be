/*
 * Shows a web page in a bridge-enabled WebView and answers the page's JavaScript requests to
 * download, pick images, upload one image and share a link. onCreate sets up the view, loads the
 * "url" extra and registers the handlers. Each handler keeps its bridge callback in a field, so a
 * later activity result, upload callback or share SDK response can reply to the page. Picker
 * results are collected in chosenImagePaths, and uploadImage accepts only a localId from that set,
 * so chooseImages must succeed before uploadImage. The chrome client swaps the WebView for a
 * full-screen custom view, and back steps through page history before closing.
 */
package com.zenvolio.core.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateShareMsg;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.image.compress.BitmapCompressUtils;
import com.zenvolio.core.jsbridge.BridgeCallback;
import com.zenvolio.core.jsbridge.BridgeHandler;
import com.zenvolio.core.jsbridge.BridgeWebClient;
import com.zenvolio.core.jsbridge.DefaultBridgeHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.websocket.utils.StringUtils;
import com.zenvolio.core.pay.WeixinShare;
import com.zenvolio.core.qq.QqShare;
import com.zenvolio.core.weibo.WeiboShare;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements IWeiboHandler.Response so that onNewIntent can hand Weibo SDK result intents back to
 * onResponse.
 */
public class H5Activity extends TitleBarActivity implements IWeiboHandler.Response{

    /**
     * Set in onCreate and set back to null by the delayed teardown that finish posts, so code that
     * runs late must allow for null.
     */
    private MyBridgeWebView webView;
    /**
     * Comes from the "url" intent extra. The share card uses it as its description, and as the
     * click target when getUrl returns nothing.
     */
    private String url;

    /**
     * Holds the full-screen view during video playback. It is visible only while customView is
     * non-null.
     */
    private FrameLayout customViewContainer;
    /**
     * Non-null exactly while a custom view is shown. onShowCustomView uses this to refuse a second
     * view.
     */
    private View customView;
    /**
     * Must be called when the custom view goes away so the WebView knows it was dismissed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Read from the "is_hidden_right_icon" extra, which defaults to false. When true, the share
     * icon is never set.
     */
    private boolean hideRightIcon;
    /**
     * Last title reported by the page. It becomes the share card title and is replaced with ""
     * when empty.
     */
    private String title;
    private WeiboShare weiboManager;
    /**
     * Each new request of the matching kind overwrites these callbacks. Only the most recent
     * pending request gets an answer, and an earlier one that is still waiting is never answered.
     */
    private BridgeCallback shareCallback;
    private BridgeCallback uploadCallback;
    private BridgeCallback chooseImageCallback;
    /**
     * Every non-null path a picker returned to this activity. It works as the allow-list for
     * uploadImage, and the set ignores duplicates when the same image is picked twice.
     */
    private final Set<String> chosenImagePaths = new HashSet<>();
    /**
     * Registered with the WeixinShare singleton in onCreate and cleared in onDestroy. Success
     * answers the pending shareUrl request. Failure sends nothing to the page.
     */
    private WeixinShare.ShareCallback shareListener = new WeixinShare.ShareCallback() {

        @Override
        public void onSuccess() {
            sendJsResult(shareCallback);
        }

        @Override
        public void onFailure() {

        }
    };



    /**
     * Must run after onCreate has assigned webView. The names registered here are the ones the
     * page calls through the bridge.
     */
    private void registerJsHandlers() {
        webView.addPreviewImagesHandler(this);

        // Malformed JSON is only logged. This handler never invokes its callback, so the page gets
        // no reply either way.
        webView.registerHandler("download", new BridgeHandler() {

            @Override
            public void handle(String data, BridgeCallback callback) {
                //{"url":""}
                try {
                    JSONObject json = new JSONObject(data);
                    String url = json.optString("url");
                    openInBrowser(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        // The callback is stored before the picker opens because the answer only comes later, in
        // onActivityResult.
        webView.registerHandler("chooseImages", new BridgeHandler() {

            @Override
            public void handle(String data, BridgeCallback callback) {
                LogUtil2.logError("H5Activity", data);
                chooseImageCallback = callback;

                try {
                    JSONObject json = new JSONObject(data);
                    // optInt returns 0 when the key is missing. Any value other than 1, including
                    // 0, therefore goes to the multi-image picker.
                    int maxImages = json.optInt("maxImages");
                    openImagePicker(maxImages);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        webView.registerHandler("uploadImage", new BridgeHandler() {

            @Override
            public void handle(String data, BridgeCallback callback) {
                LogUtil2.logError("H5Activity", data);
                uploadCallback = callback;
                try {
                    JSONObject object = new JSONObject(data);
                    int isShowProgressTips = object.optInt("isShowProgressTips");
                    String localId = object.optString("localId");

                    // A localId that did not come from a picker result in this activity is
                    // answered with success 0 at once, without reading or uploading the file.
                    if (!chosenImagePaths.contains(localId)) {
                        sendUploadFailed();
                        return;
                    }
                    compressAndUpload(isShowProgressTips, localId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

        // The "target" value selects the channel. A target that matches no branch does nothing and
        // leaves the callback unanswered.
        webView.registerHandler("shareUrl", new BridgeHandler() {

            @Override
            public void handle(String data, BridgeCallback callback) {
                LogUtil2.logError("H5Activity", data);
                shareCallback = callback;

                try {
                    JSONObject object = new JSONObject(data);
                    final String title = object.optString("title");
                    final String desc = object.optString("desc");
                    final String link = object.optString("link");
                    final String imgUrl = object.optString("imgUrl");
                    String target = object.optString("target");

                    // Parsed from the whole payload with Gson. Only the "finger" branch uses it,
                    // to forward the message to a conversation.
                    OperateShareMsg shareMsg = GsonUtil.gson.fromJson(data, OperateShareMsg.class);

                    // Opens the feed publisher with text built as title + link + newline + desc.
                    // For example, title "Hi", link "L" and desc "D" give "HiL\nD". Nothing is
                    // sent to the page here.
                    if ("fingertimeline".equals(target)) {//秀一秀
                        if (FunctionConfig.isForbiddenFeedShare(getInterestId2())) {
                            CommonUtils.showToast(H5Activity.this, "当前版本不支持此功能");
                        } else {
                            Intent intent = new Intent(H5Activity.this, FeedPublishActivity.class);
                            intent.putExtra("from", "from_web_share");
                            String text = title + link + "\n" + desc;
                            intent.putExtra("text", text);
                            intent.putExtra("imageUrl", imgUrl);
                            startActivity(intent);
                        }
                    } else if ("wxtimeline".equals(target)) {//微信朋友圈
                        // The image is fetched and decoded in a background task. A progress
                        // indicator stays up until onPostExecute hands the bitmap back on the main
                        // thread.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            showProgress2();
                            CommonUtils.executeTask(new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    return loadBitmap(params);
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    onBitmapLoaded((Bitmap) o);
                                }

                                protected Bitmap loadBitmap(Object... params) {
                                    return BitmapUtils.decodeBitmap(imgUrl);
                                }

                                protected void onBitmapLoaded(Bitmap result) {
                                    if (result == null) {
                                        // The fallback thumbnail is the bundled square drawable
                                        // scaled to 50dp by 50dp. The full-size decode is recycled
                                        // because only the scaled copy is passed on.
                                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes2.ic_square);
                                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, ScreenUtils.dp2px(50.0F), ScreenUtils.dp2px(50.0F), true);
                                        bitmap.recycle();
                                        // This branch passes 1 as the last argument to
                                        // shareWebpage, and the "wechat" branch passes 0. The
                                        // result reaches the page through shareListener.
                                        WeixinShare.getInstance().shareWebpage(link, title, desc, thumb, 1);
                                        hideProgress();
                                    } else {
                                        hideProgress();
                                        WeixinShare.getInstance().shareWebpage(link, title, desc, result, 1);
                                        super.onPostExecute(result);
                                    }
                                }
                            });
                        } else {
                            // With no image URL, the bundled fallback thumbnail is built
                            // synchronously and nothing runs in the background.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes2.ic_square);
                            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, ScreenUtils.dp2px(50.0F), ScreenUtils.dp2px(50.0F), true);
                            bitmap.recycle();
                            WeixinShare.getInstance().shareWebpage(link, title, desc, thumb, 1);
                        }
                    } else if ("wechat".equals(target)) {//微信好友
                        // Same flow as the "wxtimeline" branch, except that shareWebpage receives
                        // 0 instead of 1.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            showProgress2();
                            CommonUtils.executeTask(new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    return loadBitmap(params);
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    onBitmapLoaded((Bitmap) o);
                                }

                                protected Bitmap loadBitmap(Object... params) {
                                    return BitmapUtils.decodeBitmap(imgUrl);
                                }

                                protected void onBitmapLoaded(Bitmap result) {
                                    if (result == null) {
                                        // Reuses the result variable for the fallback decode
                                        // before scaling it into the thumbnail.
                                        result = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes2.ic_square);
                                        Bitmap thumb = Bitmap.createScaledBitmap(result, ScreenUtils.dp2px(50.0F), ScreenUtils.dp2px(50.0F), true);
                                        result.recycle();
                                        WeixinShare.getInstance().shareWebpage(link, title, desc, thumb, 0);
                                        hideProgress();
                                    } else {
                                        hideProgress();
                                        WeixinShare.getInstance().shareWebpage(link, title, desc, result, 0);
                                    }
                                    super.onPostExecute(result);
                                }
                            });
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes2.ic_square);
                            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, ScreenUtils.dp2px(50.0F), ScreenUtils.dp2px(50.0F), true);
                            bitmap.recycle();
                            WeixinShare.getInstance().shareWebpage(link, title, desc, thumb, 0);
                        }
                    } else if ("weibo".equals(target)) {//微博
                        // FunctionConfig can switch Weibo sharing off. In that case the user gets
                        // a toast and the page gets no reply.
                        if (!FunctionConfig.isSupportWeiboShare()) {
                            CommonUtils.showToast(H5Activity.this, "不支持微博分享");
                        } else {
                            if (!TextUtils.isEmpty(imgUrl)) {
                                showProgress2();
                                CommonUtils.executeTask(new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        return loadBitmap(params);
                                    }

                                    @Override
                                    protected void onPostExecute(Object o) {
                                        onBitmapLoaded((Bitmap) o);
                                    }

                                    protected Bitmap loadBitmap(Object... params) {
                                        return BitmapUtils.decodeBitmap(imgUrl);
                                    }

                                    protected void onBitmapLoaded(Bitmap result) {
                                        if (result == null) {
                                            result = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes2.ic_square);
                                            Bitmap thumb = Bitmap.createScaledBitmap(result, ScreenUtils.dp2px(50.0F), ScreenUtils.dp2px(50.0F), true);
                                            result.recycle();
                                            // weiboManager is the WeiboShare singleton taken in
                                            // onCreate. Its outcome returns through onNewIntent
                                            // and onResponse.
                                            weiboManager.share(H5Activity.this, title, desc, thumb, link);
                                            hideProgress();
                                        } else {
                                            hideProgress();
                                            weiboManager.share(H5Activity.this, title, desc, result, link);
                                        }
                                        super.onPostExecute(result);
                                    }
                                });
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes2.ic_square);
                                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, ScreenUtils.dp2px(50.0F), ScreenUtils.dp2px(50.0F), true);
                                bitmap.recycle();
                                weiboManager.share(H5Activity.this, title, desc, thumb, link);
                            }
                        }
                    } else if ("finger".equals(target)) {
                        // Opens the conversation chooser with type 5 and the share message
                        // serialized back to JSON, so the user can send it to a chat.
                        Intent intent = new Intent(H5Activity.this, ConversationChooseActivity.class);
                        intent.putExtra("type", 5);
                        intent.putExtra("obj", GsonUtil.toJson(shareMsg));
                        startActivity(intent);
                    } else if ("".equals(target)) {
                        // QQ sharing is gated by FunctionConfig. When it is unsupported, only a
                        // toast is shown.
                        if (!FunctionConfig.isSupportQQShare()) {
                            CommonUtils.showToast(H5Activity.this, "");
                        } else {
                            // The page's callback is answered only from onComplete. Cancel and
                            // error leave it unanswered.
                            QqShare.shareToQq(H5Activity.this, link, title, imgUrl, null, desc, new IUiListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(UiError uiError) {

                                }

                                @Override
                                public void onComplete(Object response) {
                                    sendJsResult(callback);
                                }
                            });
                        }
                    } else if ("qzone".equals(target)) {
                        // Same gate and reply rule as the QqShare.shareToQq branch above, but
                        // shares through shareToQzone.
                        if (!FunctionConfig.isSupportQQShare()) {
                            CommonUtils.showToast(H5Activity.this, "");
                        } else {
                            QqShare.shareToQzone(H5Activity.this, link, title, imgUrl, null, desc, new IUiListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(UiError uiError) {

                                }

                                @Override
                                public void onComplete(Object response) {
                                    sendJsResult(callback);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Request code 100 means one image and 101 means several. onActivityResult uses these codes to
     * decide which result extra to read.
     */
    private void openImagePicker(int maxImages) {
        if (maxImages == 1) {
            CommonUtils.pickSingleImage(H5Activity.this, 100);
        } else {
            CommonUtils.pickImages(H5Activity.this, maxImages, 101);
        }
    }

    /**
     * Compresses the single path on a background task. The callback's arrays each hold one entry,
     * which index 0 reads.
     */
    private void compressAndUpload(final int isShowProgressTips, String localId) {
        BitmapCompressUtils.compressAsync(new String[]{localId}, new BitmapCompressUtils.CompressCallback() {
            @Override
            public void onCompressed(final String[] compressedPaths, final String[] originalPaths) {
                LogUtil2.logError("H5Activity", "compress image success");
                // Skips the upload when the activity is closing, so no request starts for a page
                // that is going away.
                if (isFinishing()) {
                    LogUtil2.logError("H5Activity", "activity is finishing");
                    return;
                }

                // The compressed file is what gets uploaded. The original path is passed along so
                // the server URL can be linked to the localId the page knows.
                uploadToOss(isShowProgressTips, originalPaths[0], compressedPaths[0]);
            }
        });
    }

    /**
     * The storage path is built from the id of the current user's role for interestId. The request
     * is passed to addRequest.
     */
    private void uploadToOss(final int isShowProgressTips, final String localPath, final String filePath) {
        final long userId = BaseApplication.getUserId();
        addRequest(OSSManager.uploadFile(userId, 2, filePath, CommonUtils.buildOssPath(BaseApplication.getCurrentUserRole(interestId).getId()),
                new OSSManager.UploadCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result, String key, String url) {
                        // On success the file is removed by the key the callback reports. On
                        // failure it is removed by the compressed file path.
                        CommonUtils.removeFile(key);
                        // Records the mapping from server URL to original local path in the
                        // background, then replies to the page with success 1 and the URL.
                        saveRecordAsync(url, localPath);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("success", 1);
                            object.put("", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uploadCallback.onCallBack(object.toString());
                    }

                    @Override
                    public void onFailure(boolean isCanceled, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        CommonUtils.removeFile(filePath);
                        // A canceled upload sends nothing to the page. Any other failure answers
                        // with success 0.
                        if (!isCanceled) {
                            sendUploadFailed();
                        }
                    }

                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        // Progress goes to the page only when it asked for it with
                        // isShowProgressTips equal to 1. Every progress event becomes one bridge
                        // call.
                        if (isShowProgressTips == 1) {
                            showUploadProgress(totalSize, currentSize);
                        }
                    }
                }));
    }

    /**
     * Sends total and received byte counts to the page's "vc.showProgressTips" handler. The page's
     * reply is ignored.
     */
    private void showUploadProgress(long totalSize, long current) {
        JSONObject object = new JSONObject();
        try {
            object.put("total", totalSize);
            object.put("received", current);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callHandler("vc.showProgressTips", object.toString(), new BridgeCallback() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * Used by the WeixinShare listener, the Weibo response and both QQ completions. A null
     * callback, for example before any shareUrl request, is skipped.
     */
    private void sendJsResult(BridgeCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onCallBack(result.toString());
        }
    }

    private void openInBrowser(String url) {
        // ACTION_VIEW lets the system pick whatever app handles the address's scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // An empty address, or one that no installed app opens, starts nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The database write runs off the main thread. It returns nothing, and the upload reply does
     * not wait for it.
     */
    private void saveRecordAsync(final String serverUrl, final String localPath) {
        CommonUtils.executeTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                CommonHandler.setupServerUrlLocalPathRelationship2(serverUrl, localPath);
                return null;
            }
        });
    }

    /**
     * Sent both for a rejected localId and for a failed upload, so the page cannot tell the two
     * apart.
     */
    private void sendUploadFailed() {
        JSONObject object = new JSONObject();
        try {
            object.put("success", 0);
            object.put("", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadCallback.onCallBack(object.toString());
    }

    /**
     * Both the title bar back button and the system back key come here. The page history is popped
     * first, and the activity closes only when there is none left.
     */
    private void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The card is built only when the web client reports the page's share image through this
     * callback, not at the moment of the click.
     */
    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        webView.setShareInfoCallback(new BridgeWebClient.ShareInfoCallback() {
            @Override
            public void onShareInfo(String imgUrl) {
                CommonCard card = new CommonCard();
                card.setCardType(0);
                card.setCardTitle(TextUtils.isEmpty(title) ? "" : title);
                // An empty image URL is replaced by a fixed default image address.
                card.setCardImage(TextUtils.isEmpty(imgUrl) ?
                        "http://images.example/default/lianjie.png" : imgUrl);
                // Here url still means the field, because the local url is declared two lines
                // later. The description is therefore the originally loaded address.
                card.setCardDescr(url);
                JSONObject object = new JSONObject();
                // Prefers the page's current address, because the user may have navigated away
                // from the one that was loaded.
                String url = webView.getUrl();
                if (TextUtils.isEmpty(url)) {
                    url = H5Activity.this.url;
                }
                try {
                    object.put("", 2);
                    object.put("", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                card.setCardClick(object.toString());
                CardShareDialogFactory.create().show(H5Activity.this, card);
            }
        });
    }

    /**
     * Handles full-screen video, page titles and file-chooser callbacks for the WebView.
     */
    private class MyWebChromeClient extends WebChromeClient {

        private View videoProgressView;

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once on first request and then reused for every later video.
            if (videoProgressView == null) {
                videoProgressView = layoutInflater.inflate(ResourceIds.LayoutRes.layout_video_progress,
                        null);
            }
            return videoProgressView;
        }

        /**
         * Reverses onShowCustomView, notifies the WebView through the saved callback, and clears
         * customView so the next request is accepted.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView != null) {
                webView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.GONE);
                customViewContainer.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String t) {
            super.onReceivedTitle(view, t);
            // Stored so the share card can use the page's own title.
            title = t;
            setTitle2(t);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored. Both overloads go through the same
            // two-argument path.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // While a custom view is already shown, the new one is refused by calling its callback
            // straight away.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            } else {
                customView = view;
                webView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
                customViewCallback = callback;
            }
        }

        /**
         * The two- and three-argument overloads forward here and drop their extra arguments.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile) {

        }

        public void openFileChooser(
                ValueCallback<Uri> uploadFile, String acceptType) {
            openFileChooser(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile,
                                    String acceptType, String capture) {
            openFileChooser(uploadFile);
        }
    }

    /**
     * The title bar back button shares handleBack with the system back key.
     */
    @Override
    public void onLeftBackClick() {
        handleBack();
    }

    /**
     * super.finish runs before the posted runnable, which fires 500 ms later. It then empties the
     * decor view, destroys the WebView and sets the field to null.
     */
    @Override
    public void finish() {
        // Tear down the web view a little after the activity has started finishing
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                if (rootView != null) {
                    rootView.removeAllViews();
                }
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }
        }, 500);
        super.finish();
    }

    /**
     * Only request codes 100 and 101 are handled. A non-OK result for either code answers with
     * success 0 and an empty localIds array.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (chooseImageCallback != null) {
                    // The single-image picker returns its path under "extra_single_image_path".
                    // The path is trusted for later uploads only if it is non-null.
                    String filePath = data.getStringExtra("extra_single_image_path");
                    if (filePath != null) {
                        chosenImagePaths.add(filePath);
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("success", 1);
                        JSONArray array = new JSONArray();
                        array.put(filePath);
                        object.put("localIds", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    chooseImageCallback.onCallBack(object.toString());
                }
            } else if (requestCode == 101) {
                // For example, picking two images gives {"success":1,"localIds":[p1,p2]}. Both
                // paths are added to the allow-list. A null path still goes into the array but is
                // not allowed for upload.
                String[] paths = data.getStringArrayExtra("extra_multiple_images_path");
                JSONObject object = new JSONObject();
                try {
                    object.put("success", 1);
                    JSONArray array = new JSONArray();
                    for (String path : paths) {
                        if (path != null) {
                            chosenImagePaths.add(path);
                        }
                        array.put(path);
                    }
                    object.put("localIds", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chooseImageCallback.onCallBack(object.toString());
            }
        } else {
            if (requestCode == 100 || requestCode == 101) {
                JSONObject object = new JSONObject();
                try {
                    object.put("success", 0);
                    object.put("localIds", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chooseImageCallback.onCallBack(object.toString());
            }
        }
    }

    /**
     * Routed through handleBack so the key walks back through page history before closing.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Registers the WeixinShare listener before deciding whether to load anything, so onDestroy's
     * unregister always matches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutRes.activity_h5);
        url = getIntent().getStringExtra("url");
        hideRightIcon = getIntent().getBooleanExtra("is_hidden_right_icon", false);

        WeixinShare.getInstance().setCallback(shareListener);
        weiboManager = WeiboShare.getInstance();

        // Started by the Weibo SDK without a page to load: nothing to show
        if (StringUtils.isEmpty(getIntent().getAction())
                || !"com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equals(getIntent().getAction())
                || !StringUtils.isEmpty(url)) {

            // Everything in this branch assumes a layout that holds both the custom-view container
            // and the bridge WebView.
            customViewContainer = (FrameLayout) findViewById(ResourceIds.Id.customViewContainer);
            webView = (MyBridgeWebView) findViewById(ResourceIds.Id.webView);

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // JavaScript must be on for the page to call the registered bridge handlers. Pop-up
            // windows and file access are also allowed.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.setDefaultHandler(new DefaultBridgeHandler());
            webView.setListener(new NavigationListener());
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.loadUrl(url);
            // The share icon, which triggers onRightIconClick, appears only when the extra allows
            // it and an address was given.
            if (!hideRightIcon && !TextUtils.isEmpty(url)) {
                setRightIconResource(ResourceIds.DrawableRes2.appbar_more_selector);
            }
            // After 500 ms the WebView is laid out and redrawn again, unless the activity is
            // already finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        webView.requestLayout();
                        webView.invalidate();
                    }
                }
            }, 500);
            registerJsHandlers();


        } else {
            finish();
        }

    }

    /**
     * Clears the singleton's callback so that WeixinShare stops referring to this activity after
     * it is gone.
     */
    @Override
    protected void onDestroy() {
        WeixinShare.getInstance().setCallback(null);
        super.onDestroy();
    }

    /**
     * Reacts to page loads so the title bar reflects whether back will navigate or close.
     */
    private class NavigationListener implements BridgeWebClient.WebEventListener {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // With history present, the close text is shown and the title is padded by the
            // web_title_margin dimension. Otherwise both are reset.
            if (webView.canGoBack()) {
                setTitlePaddingLeft(getResources().getDimensionPixelOffset(ResourceIds.Dimens.web_title_margin));
                setCloseTextVisible(true);
            } else {
                setTitlePaddingLeft(0);
                setCloseTextVisible(false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, boolean isRedirect) {
            // Returning false lets the WebView load every URL itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its result as a new intent to this activity. handleWeiboResponse parses it
        // and calls onResponse.
        WeiboShare.getInstance().getWeiboShareApi().handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Only errCode 0 answers the pending shareUrl callback. Other codes and a null response
        // send nothing to the page.
        if (baseResponse != null) {
            if (baseResponse.errCode == 0) {
                sendJsResult(shareCallback);
            }
        }
    }


}

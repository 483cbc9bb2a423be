/*
 * Shows one store's web page inside a bridge-enabled WebView, built from the role and interest ids
 * passed through newIntent, and lets the user share the store as a card from the title bar's right
 * icon. onCreate reads the extras, configures the WebView, loads the page and starts a simulated
 * progress ticker. ProgressHandler raises the bar one step every 100 ms until MyWebChromeClient
 * takes over once real progress passes 60. WebViewListener hides the bar when a page finishes or
 * fails. Both back paths step back through WebView history before closing the activity.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.jsbridge.BridgeWebClient;
import com.zenvolio.core.jsbridge.DefaultBridgeHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.share.CardShareDialogFactory;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.LogUtil2;

import org.json.JSONObject;

public class MyStoreActivity extends TitleBarActivity {
    private MyBridgeWebView webView;
    private ProgressHandler progressHandler;
    private ProgressBar progressBar;

    private long roleId;
    private long interestId;
    private String shopName;
    private String imageUrl;

    /**
     * Packs the arguments as extras under the keys onCreate reads back; the interest id uses the
     * key "intrest_id" exactly as spelled, so writer and reader must match.
     */
    public static Intent newIntent(Activity activity, long rid, long iid, String name, String imageUrl) {
        Intent intent = new Intent(activity, MyStoreActivity.class);
        intent.putExtra("role_id", rid);
        intent.putExtra("intrest_id", iid);
        intent.putExtra("name", name);
        intent.putExtra("imageUrl", imageUrl);
        return intent;
    }

    /**
     * System back and the title bar back both come here, so they behave the same: while the
     * WebView has history one page is popped, and the activity finishes only from the first page.
     */
    private void goBackOrFinish() {
        if (webView != null && webView.canGoBack()){
            webView.goBack();
        }else {
            finish();
        }
    }

    /**
     * Resets the bar to zero and cancels any pending tick, so ProgressHandler stops raising it
     * after the page has finished or failed.
     */
    private void hideProgressBar() {
        progressBar.setProgress(0);
        if (progressHandler.hasMessages(1)){
            progressHandler.removeMessages(1);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // Builds a share card of type 2000 whose click payload is a JSON object of rid and iid,
        // e.g. {"rid":5,"iid":7}. If building it throws, the trace is printed and no dialog
        // appears.
        try {
            CommonCard commonCard = new CommonCard();
            commonCard.setCardTitle(shopName+"的小店");
            commonCard.setCardType(2000);
            commonCard.setCardDescr("");
            JSONObject clickObj = new JSONObject();
            clickObj.put("rid", roleId);
            clickObj.put("iid", interestId);
            commonCard.setCardImage(imageUrl);
            commonCard.setCardClick(clickObj.toString());
            CardShareDialogFactory.create().show(this, commonCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLeftBackClick() {
        goBackOrFinish();
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras fall back to -1, and those values are still put into the URL below.
        roleId = getIntent().getLongExtra("role_id", -1);
        interestId = getIntent().getLongExtra("intrest_id", -1);
        shopName = getIntent().getStringExtra("name");
        imageUrl = getIntent().getStringExtra("imageUrl");
        setContentView(R.layout.activity_activity_info);
        setTitle2("我的小店");
        setRightIconResource(R.drawable.appbar_more_selector);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // The handler is created on the main thread, so its ticks run there and may touch the
        // progress bar directly; the first tick comes 100 ms after creation.
        progressHandler = new ProgressHandler();
        progressHandler.sendEmptyMessageDelayed(1, 100);
        progressBar.setVisibility(View.VISIBLE);
        webView = (MyBridgeWebView) findViewById(R.id.webView);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(false);

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setListener(new WebViewListener());
        webView.setDefaultHandler(new DefaultBridgeHandler());
        // Each id is turned into its decimal string and passed through CommonUtils.encodeId before
        // being appended as a query parameter.
        String url = "https://m.shop.example/app/page?pid=myshop&rid=" + CommonUtils.encodeId(roleId + "") + "&iid=" + CommonUtils.encodeId(interestId + "") ;
        webView.loadUrl(url);
    }

    private class WebViewListener implements BridgeWebClient.WebEventListener{

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String msg) {
            hideProgressBar();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String msg, boolean isHttps) {
            // Returning false lets every URL load inside this WebView.
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            hideProgressBar();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            LogUtil2.logError("url", url);
            // Shows the bar for each new page, including back navigation; the ticker is not
            // restarted here, so the bar then moves only through onProgressChanged.
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Real progress is shown only once it exceeds both 60 and the current value, and this
            // also cancels the simulated ticks. With the bar at 30, a report of 45 is ignored and
            // ticking goes on, while 72 jumps the bar to 72 and stops the ticks for good.
            if (progressBar.getProgress() < newProgress && newProgress > 60) {
                progressBar.setProgress(newProgress);
                if (progressHandler.hasMessages(1)){
                    progressHandler.removeMessages(1);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick adds 1 and schedules the next only while the value is at most 95, so
            // ticking alone stops at 96, about 9.6 s after starting from zero.
            if (progressBar.getProgress() <= 95) {
                progressBar.setProgress(progressBar.getProgress() + 1);
                progressHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

}

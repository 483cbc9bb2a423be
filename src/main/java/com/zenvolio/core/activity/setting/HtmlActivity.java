/*
 * Shows one of three fixed web pages, picked by the "type" intent extra, in a bridge-enabled web
 * view, and overlays a retry panel when loading fails. onCreate configures the view, stores the
 * page address in currentUrl, starts the load and attaches WebListener. The listener and the retry
 * button share loadSucceeded and currentUrl. An error clears the flag so a later finish callback
 * leaves the panel up, and a retry sets it again and reloads the same address. The panel is hidden
 * only one second after a finish with the flag still set.
 */
package com.zenvolio.core.activity.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.jsbridge.BridgeWebClient;
import com.zenvolio.core.jsbridge.DefaultBridgeHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;

public class HtmlActivity extends TitleBarActivity {

    private MyBridgeWebView webView;
    /**
     * Keeps its empty value when type is not 1, 2 or 3, and in that case onCreate loads no page.
     */
    private String currentUrl = "";

    /**
     * Starts true and is cleared by onReceivedError. Only the retry button sets it back to true,
     * so after one failure the panel stays visible through later finish callbacks until the user
     * retries.
     */
    private boolean loadSucceeded = true;
    /**
     * Built while the activity is constructed on the main thread, so the delayed hide below runs
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private LinearLayout errorLayout;

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Activity.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network at all, or when the active one does not
        // report itself available.
        return mNetworkInfo != null && mNetworkInfo.isAvailable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 1, the first of the three pages.
        int type = getIntent().getIntExtra("type", 1);
        String title = getIntent().getStringExtra("title");
        setContentView(ResourceIds.LayoutRes.activity_html);
        setTitle2(title);
        webView = (MyBridgeWebView) findViewById(ResourceIds.Id.setting_web);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setDefaultHandler(new DefaultBridgeHandler());

        // The cases differ only in the pid query value. The app name is URL-encoded so that spaces
        // or non-ASCII characters survive in the query string.
        switch (type) {
            case 1:
                currentUrl = "http://m.app.example/app/page?pid=forbid&appName=" + CommonUtils.urlEncode(
                        getString(ResourceIds.StringRes.app_name));
                webView.loadUrl(currentUrl);
                break;
            case 2:
                currentUrl = "http://m.app.example/app/page?pid=helper&appName=" + CommonUtils.urlEncode(
                        getString(ResourceIds.StringRes.app_name));
                webView.loadUrl(currentUrl);
                break;
            case 3:
                currentUrl = "http://m.app.example/app/page?pid=protocol&appName=" + CommonUtils.urlEncode(
                        getString(ResourceIds.StringRes.app_name));
                webView.loadUrl(currentUrl);
                break;
        }
        webView.setListener(new WebListener());
        errorLayout = (LinearLayout) findViewById(ResourceIds.Id.error_page);
        errorLayout.addView(EmptyViewFactory.createEmptyView(layoutInflater,
                ResourceIds.DrawableRes2.reload, " 网络异常或加载失败，请重试",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is reset before reloading so a successful reload can hide the
                        // panel again. Without a network only a toast is shown and the panel stays
                        // as it is.
                        if (isNetworkAvailable()) {
                            loadSucceeded = true;
                            showProgress2();
                            webView.loadUrl(currentUrl);
                        } else
                            CommonUtils.showToast(getApplicationContext(), "请检查网络连接");
                    }
                }, "重新加载"));
        showProgress2();
        // Starting offline shows the error panel at once instead of waiting for the load to report
        // a failure.
        if (!isNetworkAvailable())
            errorLayout.setVisibility(View.VISIBLE);
    }


    private class WebListener implements BridgeWebClient.WebEventListener {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Ends the spinner started in onCreate or by a retry, shows the panel and marks this
            // load as failed.
            dismissProgress();
            errorLayout.setVisibility(View.VISIBLE);
            loadSucceeded = false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            dismissProgress();
            // Hide the error page only if no error was reported during this load
            if (loadSucceeded) {
                // The panel is hidden 1000 ms after the page finishes, not immediately.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        errorLayout.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url, boolean flag) {
            // Returns false for every URL, so this listener claims no navigation for itself.
            return false;
        }
    }

}

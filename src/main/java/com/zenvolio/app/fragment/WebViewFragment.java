/*
 * Shows one tab's web page in a CustomWebView, with an error page that has a reload button and a
 * banner for unread article comments. The address comes from the "url" key of the module's JSON
 * parameter, with uid and rid query values added. When the tab is hidden or the fragment stops,
 * unloadPage blanks the WebView, saves the scroll offset and sets pendingLoad. reloadIfPending
 * then loads the address again on show, resume or state restore, and onPageFinished scrolls back.
 * initWebSettings must run after the url is built, because it picks the cache mode by comparing
 * the url with the path last stored for the user's interest.
 */
package com.zenvolio.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bumptech.glide.Glide;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.view.common.CustomWebView;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.database.bean.ArticleCommentNotify;
import com.zenvolio.core.database.handler.ArticleCommentNotifyHandler;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.fragment.ArticleListFragment;
import com.zenvolio.core.image.glide.transform.GlideCircleTransform;
import com.zenvolio.core.jsbridge.BridgeWebClient;
import com.zenvolio.core.network.restful.RequestManager;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.util.PrefsUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends ArticleListFragment {

    private ProgressBar progressBar;
    private LinearLayout errorPage;
    private CustomWebView webView;
    /**
     * Stays empty until onViewCreated builds it from the module parameter; an empty url leads to
     * the error page instead of a load.
     */
    private String url = "";

    /**
     * Set to false by onReceivedError so the onPageFinished that follows a failed load leaves the
     * error page visible; the reload button sets it back to true.
     */
    private boolean showError = true;
    private Handler handler = new Handler();

    private int scrollPosition;
    /**
     * True from unloadPage until reloadIfPending consumes it; it marks that the WebView holds
     * about:blank instead of the page.
     */
    private boolean pendingLoad;

    private View commentNoticeLayout;
    private TextView msgCountText;
    private ImageView msgIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the inherited inflater field, not the parameter, and with no parent.
        return this.inflater.inflate(R.layout.fragment_firm_main, null);
    }

    private class WebCallback implements BridgeWebClient.WebEventListener {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // Restores the offset saved by unloadPage; zero means nothing was saved, so no scroll
            // is made.
            if(scrollPosition > 0){
                webView.scrollTo(0, scrollPosition);
            }
            if(showError) {
                errorPage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorPage();
            showError = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, boolean isRedirect) {
            // A hit test result of a known type is taken to mean the user tapped a link, which opens in
            // H5Activity instead of this tab. Other navigations load in place. Returning true
            // stops the WebView from handling the url itself.
            if (view.getHitTestResult() != null && view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                //说明被点击到了
                Intent intent = new Intent();
                intent.setClass(activity, H5Activity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    private void fetchUrl() {
        // Sends a HEAD request for the page address through the shared Volley queue; both
        // listeners ignore the outcome.
        HtmlRequest request = new HtmlRequest(Request.Method.HEAD, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestManager.getRequestQueue().add(request);
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming at once and returning true means no alert dialog appears and the page
            // script carries on.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the space asked for, e.g. a 10 MB request raises the quota to 20 MB.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before onActivityCreated in the fragment lifecycle, so
        // commentNoticeLayout is already set here.
        commentNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentNoticeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Volley request whose body is decoded into a String and handed to the given listener on
     * delivery.
     */
    private class HtmlRequest extends Request<String> {

        private final Response.Listener<String> listener;

        public HtmlRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
        }

        protected void deliverString(String response) {
            this.listener.onResponse(response);
        }

        @Override
        protected void deliverResponse(String response) {
            deliverString(response);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // The charset comes from the response headers; if Java does not support it, the
                // bytes are decoded with the platform default instead.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (CustomWebView) view.findViewById(R.id.webView);
        commentNoticeLayout = view.findViewById(R.id.llCommentNofity);
        msgCountText = (TextView) view.findViewById(R.id.article_msg_count_tv);
        msgIcon = (ImageView) view.findViewById(R.id.article_msg_icon);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        // Only the fragment at position 0 registers for comment notifications.
        if (position == 0){
            registerNotify();
        }

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);

        // A notification that arrived before the views existed is applied now.
        if (notify != null){
            onCommentNotifyChanged(notify);
        }

        errorPage = (LinearLayout) getView().findViewById(R.id.error_page);
        errorPage.addView(EmptyViewFactory.createEmptyView(inflater, R.drawable.reload, "加载失败，请重新加载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload is ignored while no url was built; showError is reset so a successful
                // load hides the error page again.
                if(!TextUtils.isEmpty(url)) {
                    showError = true;
                    webView.loadUrl(url);
                }
            }
        }, "重新加载"));

        pendingLoad = false;
        if(module != null && module.getP() != null) {
            try {
                url = new JSONObject(module.getP()).getString("url");
                // Adds the user and role ids with the right separator, e.g. "/page" becomes
                // "/page?uid=5&rid=7" while "/page?a=1" becomes "/page?a=1&uid=5&rid=7".
                if(!TextUtils.isEmpty(url) && !url.contains("?")) {
                    url = url + "?uid=" + AppApplication.getUserId() + "&rid=" + AppApplication.getUserRole(activity.getInterestId2()).getId();
                }else if(!TextUtils.isEmpty(url)){
                    url = url + "&uid=" + AppApplication.getUserId() + "&rid=" + AppApplication.getUserRole(activity.getInterestId2()).getId();
                }
                // Called after the url is final, since it stores and compares that url to choose
                // the cache mode, and it installs the page callbacks before the load.
                initWebSettings();
                if(!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }else{
                    showErrorPage();
                }
            } catch (JSONException e) {
                // getString threw before url was assigned, so url is still empty and only the
                // error page is shown.
                e.printStackTrace();
                initWebSettings();
                showErrorPage();
            }
        }else{
            initWebSettings();
            showErrorPage();
        }
        fetchUrl();
    }

    @Override
    public void onCommentNotifyChanged(final ArticleCommentNotify commentNotify) {
        // The unread count is read on the calling thread; the view changes are posted through the
        // handler.
        final long unreadCount = ArticleCommentNotifyHandler.getUnreadCount2(
                AppApplication.getUserRole(activity.getInterestId2()).getId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The banner appears only for a positive count with a sender and live views, but
                // the group badge is updated for any count, including zero.
                if (unreadCount > 0 && commentNotify != null && commentNoticeLayout != null && getActivity() != null) {
                    msgCountText.setText(String.format(getActivity().getString(R.string.new_comment_alert), unreadCount));
                    loadAvatar(commentNotify.getSenderImg());
                    commentNoticeLayout.setVisibility(View.VISIBLE);
                }
                if (getActivity() != null && getActivity() instanceof IndexActivity) {
                    ((IndexActivity) getActivity()).updateGroupBadge(unreadCount);
                }
            }
        });
    }

    @Override
    public void onStateChanged(boolean show) {
        super.onStateChanged(show);
        // Showing resumes the WebView and reloads a page that was blanked; hiding blanks it and
        // saves the scroll offset.
        if(show){
            if(webView != null){
                webView.onResume();
                reloadIfPending();
            }
        }else{
            unloadPage();
        }
    }

    public void loadAvatar(String headImg) {
        // Loads the sender's avatar as a 27 by 27 circle into the banner icon, with a placeholder
        // until it arrives.
        Glide.with(getActivity())
                .load(CommonUtils.getCircleAvatarUrl(headImg, 27.0F, 27.0F))
                .placeholder(R.drawable.placeholder_circle_head_image_small)
                .centerCrop()
                .bitmapTransform(new GlideCircleTransform(getActivity()))
                .into(msgIcon);
    }

    public void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        //应用缓存上限设为100M
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 100);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //启用 DOM 存储与数据库
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        //设置数据库缓存路径
        String databaseDir = FileSaveDir.ROOT_DIR+"/"+"webcache";
        webView.getSettings().setDatabasePath(databaseDir);
        webView.getSettings().setAppCachePath(databaseDir);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.setListener(new WebCallback());
        webView.setWebChromeClient(chromeClient);
        String temp = PrefsUtil.getString("main_path"+AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), "");
        // The key is per interest; when a different, non-empty path was stored, the new url
        // replaces it and, when online, LOAD_DEFAULT is used so the cache is revalidated rather
        // than preferred.
        if (!TextUtils.equals(temp, url) && !TextUtils.isEmpty(temp)) {
            PrefsUtil.putString("main_path"+AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), url);
            if(NetworkReceiver.isNetworkAvailable()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }else{
                // Offline, pages come only from the cache in either branch.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            // On first use the url is stored; for the same or first url, being online prefers any
            // cached copy over the network.
            if (TextUtils.isEmpty(temp)) {
                PrefsUtil.putString("main_path"+AppApplication.getUserRole(activity.getInterestId2()).getInterestId(), url);
            }
            if(NetworkReceiver.isNetworkAvailable()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }else{
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops, clears and destroys the WebView, then drops the reference so unloadPage skips it
        // later.
        if(webView != null){
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {

    }

    @Override
    public void onResume() {
        // The WebView is resumed even for a tab that is not current; only the reload is limited to
        // the current tab.
        webView.onResume();
        super.onResume();
        if(getParentFragment() != null && getParentFragment() instanceof ModuleTabFragment){
            // Inside a ModuleTabFragment, a tab whose position is not the parent's current index
            // keeps its page blank until it is shown.
            if(position != ((ModuleTabFragment)getParentFragment()).getCurrentIndex()){
                return;
            }
        }
        reloadIfPending();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        reloadIfPending();
    }

    /** Loads the page again if unloadPage left it pending. */
    private void reloadIfPending() {
        // The flag is cleared first, so a second call does not load the page twice.
        if(pendingLoad){
            pendingLoad = false;
            if(TextUtils.isEmpty(url)){
                showErrorPage();
            }else {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onStop() {
        // Blanks the page whenever the fragment stops, so it is reloaded on the next resume.
        unloadPage();
        super.onStop();
    }

    public void unloadPage(){
        boolean wasPending = pendingLoad;
        pendingLoad = true;
        if(webView != null){
            // The offset is saved only on the first unload; a second one would read the blank
            // page's offset and overwrite the real position.
            if(!wasPending) {
                scrollPosition = webView.getScrollY();
            }
            // Replaces the page with an empty one while keeping the WebView for the later reload.
            webView.loadUrl("about:blank");
        }
    }

    private void showErrorPage(){
        // Does nothing while either view is unset, which is the case before onViewCreated has
        // found them.
        if(progressBar!=null&&errorPage!=null) {
            progressBar.setVisibility(View.GONE);
            errorPage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onContentLoaded(String content) {
    }
}

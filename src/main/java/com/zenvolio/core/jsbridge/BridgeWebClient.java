/*
 * WebView that runs a two-way message bridge between page scripts and native code. After each page
 * load it injects BRIDGE_JS, which defines window.WebViewJavascriptBridge. Page messages arrive as
 * JSON through JsInterface, move to the main thread, and are routed by handleMessageFromJs to a
 * waiting BridgeCallback or to a BridgeHandler chosen by name. Native calls leave through
 * callHandler and dispatchToJs, which queue messages while the bridge is not ready and flush them
 * after injection. Link loads go first to an optional UrlHandler class, then to the
 * WebEventListener.
 */
package com.zenvolio.core.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:js与原生互相调用的WebView。
 * 页面加载完成后注入 window.WebViewJavascriptBridge（registerHandler / callHandler / send），
 * js 发来的消息经 JavascriptInterface 交给按名称注册的 BridgeHandler（无名称时交给默认 handler），
 * 原生通过 callHandler 调用页面注册的 handler，应答经 BridgeCallback 回传。
 */
public class BridgeWebClient extends WebView {

    /**
     * Name under which JsInterface is exposed to the page; BRIDGE_JS posts every message through
     * window.__zenvolioBridge.send.
     */
    private static final String JS_INTERFACE = "__zenvolioBridge";
    /**
     * Returns at once if the bridge object already exists, so injecting it again on the same page
     * changes nothing. callHandler turns data into a string (undefined or null become an empty
     * string, objects are JSON-stringified) and stores its callback under an id. send uses a null
     * handler name, which native code sends to the default handler. _handleMessageFromNative
     * either runs a stored callback by responseId or calls a page handler with a respond function.
     * A WebViewJavascriptBridgeReady event then signals the page.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=0;"
            + "function post(msg){window." + JS_INTERFACE + ".send(JSON.stringify(msg));}"
            + "function str(d){return (d===undefined||d===null)?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(){},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:str(data)};"
            + "if(cb){var id='cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);},"
            + "send:function(data,cb){this.callHandler(null,data,cb);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var respond=m.callbackId?function(d){post({responseId:m.callbackId,responseData:str(d)});}:function(){};"
            + "var h=handlers[m.handlerName];if(h){h(m.data,respond);}}"
            + "};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    /**
     * Static, so one URL handler class is shared by every instance; a new instance of it is
     * created for each link.
     */
    private static Class<? extends UrlHandler> urlHandlerClazz;

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Callbacks of native calls waiting for a page reply, keyed by callbackId. An entry is removed
     * when its reply arrives and stays if none comes.
     */
    private final Map<String, BridgeCallback> responseCallbacks = new HashMap<>();
    /**
     * Serialized messages sent while bridgeReady is false, kept in send order.
     */
    private final List<String> pendingMessages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;
    private WebEventListener listener;
    /**
     * False from onPageStarted until the bridge script has been injected after onPageFinished.
     */
    private boolean bridgeReady;
    private long callbackUid;

    /**
     * 页面加载过程的回调
     */
    public interface WebEventListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * @return true 表示链接已处理，网页不再加载它
         */
        boolean shouldOverrideUrlLoading(WebView view, String url, boolean isRedirect);
    }

    /**
     * 分享当前页面时取得的分享图片地址（页面中第一张图片，没有时为空串）
     */
    public interface ShareInfoCallback {
        void onShareInfo(String imgUrl);
    }

    public BridgeWebClient(Context context) {
        super(context);
        init();
    }

    public BridgeWebClient(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebClient(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 设置处理网页内链接的类（需有无参构造方法），链接先交给它处理
     */
    public static void setHanlderUrlClazz(Class<? extends UrlHandler> clazz) {
        urlHandlerClazz = clazz;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
        setWebViewClient(new BridgeViewClient());
    }

    public void setListener(WebEventListener listener) {
        this.listener = listener;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            // A null handler is ignored, and a repeated name replaces the earlier handler.
            handlers.put(handlerName, handler);
        }
    }

    /**
     * 调用页面中注册的 handler，callback 可为 null
     */
    public void callHandler(String handlerName, String data, BridgeCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data == null ? "" : data);
            if (callback != null) {
                // Ids combine a counter with the clock; the third call, for example, gives
                // native_cb_3_ followed by the current milliseconds, so each pending reply has its
                // own key.
                String callbackId = "native_cb_" + (++callbackUid) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        dispatchToJs(message.toString());
    }

    public void setShareInfoCallback(final ShareInfoCallback callback) {
        if (callback == null) {
            return;
        }
        // Yields the src of the first img element that has one, or an empty string when there is
        // none.
        String script = "(function(){var i=document.getElementsByTagName('img');"
                + "for(var k=0;k<i.length;k++){if(i[k].src){return i[k].src;}}return '';})()";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // evaluateJavascript hands the result back as JSON text, so a string arrives
                // quoted and escaped and must be unquoted first.
                callback.onShareInfo(unquote(value));
            }
        });
    }

    private static String unquote(String jsValue) {
        if (jsValue == null || "null".equals(jsValue)) {
            return "";
        }
        // Example: the text "a\"b", with its outer quotes, is parsed as a one-element JSON array
        // and gives a"b. If parsing fails, only the outer quotes are cut off.
        if (jsValue.length() >= 2 && jsValue.startsWith("\"") && jsValue.endsWith("\"")) {
            try {
                return new org.json.JSONArray("[" + jsValue + "]").getString(0);
            } catch (JSONException e) {
                return jsValue.substring(1, jsValue.length() - 1);
            }
        }
        return jsValue;
    }

    private void dispatchToJs(String messageJson) {
        if (!bridgeReady) {
            pendingMessages.add(messageJson);
            return;
        }
        // JSONObject.quote turns the JSON text into a JavaScript string literal, which
        // _handleMessageFromNative reads back with JSON.parse. The existence check in front keeps
        // the script from throwing on a page without the bridge.
        String quoted = JSONObject.quote(messageJson);
        String script = "window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleMessageFromNative(" + quoted + ");";
        // evaluateJavascript is available from KitKat on; older versions run the same script
        // through a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    private void onBridgeInjected() {
        bridgeReady = true;
        // The queue is copied and cleared before sending, and bridgeReady is already true, so each
        // message is dispatched once, in its original order, without being queued again.
        List<String> messages = new ArrayList<>(pendingMessages);
        pendingMessages.clear();
        for (String message : messages) {
            dispatchToJs(message);
        }
    }

    /**
     * 处理js发来的一条消息：对原生调用的应答，或对原生 handler 的调用
     */
    private void handleMessageFromJs(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A responseId marks the page's reply to an earlier callHandler. Its callback is removed
        // so it runs at most once, and an unknown id is ignored.
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            BridgeCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(message.optString("responseData", ""));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        BridgeCallback respond = new BridgeCallback() {
            @Override
            public void onCallBack(String data) {
                // If the page gave no callbackId, the handler's reply has nowhere to go and is
                // dropped.
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data == null ? "" : data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                dispatchToJs(response.toString());
            }
        };
        // A JSON null name is checked with isNull first, because optString would return the text
        // "null" for it and that text would be looked up as a handler name.
        String handlerName = message.isNull("handlerName") ? null : message.optString("handlerName", null);
        // No name, or a name with no registered handler, falls back to the default handler; if
        // that is unset too, the message is dropped.
        BridgeHandler handler = handlerName == null ? defaultHandler : handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handle(message.optString("data", ""), respond);
        }
    }

    private class JsInterface {
        @JavascriptInterface
        public void send(final String json) {
            // WebView calls this on a background thread, so handling is posted to the main thread,
            // where the maps are used and WebView methods may be called.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromJs(json);
                }
            });
        }
    }

    private class BridgeViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new page has no bridge yet, so native messages sent from now on are queued.
            bridgeReady = false;
            if (listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(BRIDGE_JS, null);
            } else {
                view.loadUrl("javascript:" + BRIDGE_JS);
            }
            // Marks the bridge ready right after the injection call and flushes the queued
            // messages.
            onBridgeInjected();
            if (listener != null) {
                listener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (urlHandlerClazz != null) {
                try {
                    // A handler that returns true takes over the link. If the class cannot be
                    // instantiated, the error is printed and handling continues with the listener.
                    if (urlHandlerClazz.newInstance().handleUrl(getContext(), url)) {
                        return true;
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                // isRedirect is always false here, because this override receives only the URL.
                return listener.shouldOverrideUrlLoading(view, url, false);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}

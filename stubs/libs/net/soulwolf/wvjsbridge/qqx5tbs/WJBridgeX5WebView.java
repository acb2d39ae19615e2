/*
 * Gives the X5 web view a two-way message channel with its page. The page's calls to Java find
 * their handler by name, falling back to the default handler, and calls with no handler get no
 * answer. Java's calls to the page carry a "java_"-numbered id, and the page's answer is matched
 * back to its callback through the callbacks map, which drops each entry once used. Calls made
 * while a page is loading wait in queued and go out in order right after the bridge script is
 * injected in onPageFinished.
 */
package net.soulwolf.wvjsbridge.qqx5tbs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;
import net.soulwolf.wvjsbridge.WebViewJavascriptBridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for WVJSBridge's X5 flavour: a Tencent X5 WebView carrying a JavaScript bridge. When a
 * page has loaded, a script gives it window.WebViewJavascriptBridge (registerHandler, callHandler,
 * send) and fires "WebViewJavascriptBridgeReady" on document. The page's calls reach Java through
 * the interface object "WJBridgeNative" and run on the main thread; messages to the page go
 * through evaluateJavascript, queued until the script is in.
 */
public class WJBridgeX5WebView extends WebView implements WebViewJavascriptBridge {
    static final String NATIVE = "WJBridgeNative";
    private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0;"
            + "function text(d){return d===undefined||d===null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "function send(name,data,cb){var id='';if(cb){id='js_'+(++seq);callbacks[id]=cb;}"
            + NATIVE + ".send(name,text(data),id);}"
            + "window.WebViewJavascriptBridge={registerHandler:function(n,f){handlers[n]=f;},"
            + "callHandler:function(n,d,cb){send(n,d,cb);},send:function(d,cb){send('',d,cb);},"
            + "_fromNative:function(m){if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(c)c(m.responseData);return;}var h=handlers[m.handlerName];"
            + "var r=function(d){if(m.callbackId)" + NATIVE + ".respond(m.callbackId,text(d));};"
            + "if(h)h(m.data,r);else r();}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, WJBridgeHandler> handlers = new HashMap<>();
    private final Map<String, WJCallbacks> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private List<String> queued = new ArrayList<>();
    private WJBridgeHandler defaultHandler;
    private int seq;

    public WJBridgeX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (queued == null) queued = new ArrayList<>();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(SCRIPT, null);
                List<String> waiting = queued;
                queued = null;
                if (waiting != null) for (String message : waiting) deliver(message);
            }
        });
    }

    @Override
    public void registerHandler(String handlerName, WJBridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    @Override
    public void setDefaultHandler(WJBridgeHandler handler) {
        defaultHandler = handler;
    }

    @Override
    public void callHandler(String handlerName, String data, WJCallbacks responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName).put("data", data);
            if (responseCallback != null) {
                String id = "java_" + (++seq);
                callbacks.put(id, responseCallback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (queued != null) queued.add(message.toString());
        else deliver(message.toString());
    }

    private void deliver(String message) {
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._fromNative(" + message + ");", null);
    }

    /** Called by the page's script, on a thread of the web view's own. */
    public class NativeSide {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            main.post(() -> {
                WJBridgeHandler handler = handlers.get(handlerName);
                if (handler == null) handler = defaultHandler;
                if (handler == null) return;
                handler.handler(data, answer -> {
                    if (callbackId == null || callbackId.isEmpty()) return;
                    JSONObject message = new JSONObject();
                    try {
                        message.put("responseId", callbackId).put("responseData", answer);
                    } catch (JSONException e) {
                        throw new IllegalArgumentException(e);
                    }
                    deliver(message.toString());
                });
            });
        }

        @JavascriptInterface
        public void respond(String responseId, String data) {
            main.post(() -> {
                WJCallbacks callback = callbacks.remove(responseId);
                if (callback != null) callback.onCallback(data);
            });
        }
    }
}

package net.soulwolf.wvjsbridge;

/**
 * Stand-in for WVJSBridge's WebViewJavascriptBridge: the native side of a JavaScript bridge. The
 * page calls native handlers registered by name (unknown names go to the default handler), and
 * native code calls the page's handlers with callHandler.
 */
public interface WebViewJavascriptBridge {
    void registerHandler(String handlerName, WJBridgeHandler handler);

    void setDefaultHandler(WJBridgeHandler handler);

    void callHandler(String handlerName, String data, WJCallbacks callbacks);
}

package net.soulwolf.wvjsbridge;

/**
 * Stand-in for WVJSBridge's WJBridgeHandler: native code the page calls by name, with the data the
 * page sent (JSON text) and a callback that answers the page.
 */
public interface WJBridgeHandler {
    void handler(String data, WJCallbacks callbacks);
}

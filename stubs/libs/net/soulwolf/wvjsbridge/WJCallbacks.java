package net.soulwolf.wvjsbridge;

/**
 * Stand-in for WVJSBridge's WJCallbacks: an answer passed between native code and the page. Native
 * code answers with a String, number, boolean, org.json JSONObject or JSONArray; the page's answer
 * arrives as JSON text.
 */
public interface WJCallbacks {
    void onCallback(Object data);
}

/*
 * Connects a WebView page to native code through a JavaScript bridge. registerApi installs named
 * handlers the page can call. They close the screen, open image or payment screens, reply with
 * status objects, change the title bar button, or read paths and dates from JSON arguments. Any
 * name without a registered handler gets an error reply from the default handler. callToJsApi and
 * apiToCallRightLastLastButtonClicked work the other way, calling page-side handlers with a fixed
 * click payload. Most handlers parse their data argument as JSON and show the exception message in
 * a toast when parsing or a required field fails.
 */
package com.cms.peixun.activity;

import android.content.Intent;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.zhifu.MyPayActivity;
import com.cms.peixun.common.Util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;
import net.soulwolf.wvjsbridge.WebViewJavascriptBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static entry points and nested beans and keeps no state, so the activity and bridge
 * are passed into each call.
 */
@SuppressWarnings("unused")
public class ToJsApi {

    /**
     * 注册套件初始化时所需的事件和参数
     *
     * @param bridge
     */
    public static void registerApi(final ShowWebViewActivity activity, WebViewJavascriptBridge bridge) {
        apiRequestJsApis(activity, bridge);
    }

    /**
     * 调用js端的pushspacenews
     *
     * @param bridge
     */
    public static void callToJsApi(final ShowWebViewActivity activity, WebViewJavascriptBridge bridge) {
        apiToSendJsApis(activity, bridge);
    }

    /**
     * Sends {"onclick":"true"} to the page's pushspacenews handler and ignores any reply.
     */
    private static void apiToSendJsApis(final ShowWebViewActivity activity, final WebViewJavascriptBridge bridge) {

        bridge.callHandler("pushspacenews", "{\"onclick\":\"true\"}", new WJCallbacks() {
            @Override
            public void onCallback(Object callbackData) {
            }
        });
    }

    /**
     * Sends the same fixed click payload to the page's rightclick handler; the reply is ignored.
     */
    public static void apiToCallRightLastLastButtonClicked(WebViewJavascriptBridge bridge) {
        bridge.callHandler("rightclick", "{\"onclick\":\"true\"}", new WJCallbacks() {
            @Override
            public void onCallback(Object callbackData) {
            }
        });
    }

    /**
     * 注册供js调用的接口
     *
     * @param activity
     * @param bridge
     */
    private static void apiRequestJsApis(final ShowWebViewActivity activity, final WebViewJavascriptBridge bridge) {
        // Shows a fixed toast and neither reads data nor replies.
        bridge.registerHandler("util.open.electricitylogin", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                try {
                    Toast.makeText(activity, "123", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        // Answers every call whose name has no registered handler with errorCode "-2" and
        // errorMessage "unknow api".
        bridge.setDefaultHandler(new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                try {
                    responseCallback.onCallback(new Result("-2", "unknow api"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Always replies errorCode "0" and "success", whatever data contains.
        bridge.registerHandler("runtime.permission.requestJsApis", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                try {
                    responseCallback.onCallback(new Result("0", "success"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Closes the hosting activity with the slide-out animation pair.
        bridge.registerHandler("ui.navigation.close", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks callbacks) {
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        // Expects data such as {"paths":[...],"defaultPosition":n}. Both keys are required, so a
        // missing one throws and the catch shows the exception message. An empty paths array shows
        // the empty-path toast ("path cannot be empty") and opens nothing.
        bridge.registerHandler("ui.open.imgs", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks callbacks) {
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        JSONArray jarr = jo.getJSONArray("paths");
                        int defaultPosition = jo.getInt("defaultPosition");

                        ArrayList<String> paths = new ArrayList<String>();
                        if (jarr != null) {
                            for (int i = 0; i < jarr.length(); i++) {
                                paths.add(jarr.getString(i));
                            }
                        }

                        if (paths.size() == 0) {
                            Toast.makeText(activity, "路径不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The path list and the start index go to the image viewer as pic_list and
                        // pic_position.
                        Intent intent = new Intent(activity, ImageDetailActivity.class);
                        intent.putExtra("pic_position", defaultPosition);
                        intent.putExtra("pic_list", paths);

                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.registerHandler("ui.open.video", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(data);

                        // -1 means no index was given. It stays -1 when defaultPosition is missing
                        // or not an int, because that JSONException is caught here.
                        int defaultPosition = -1;
                        try {
                            defaultPosition = jo.getInt("defaultPosition");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // path is required. If it holds an array, getString yields the array's
                        // JSON text, which the index step below can replace.
                        String filePath = jo.getString("path");

                        if (defaultPosition >= 0) {
                            // optJSONArray returns null for a plain-string path, so a string path
                            // is kept as it is; an index past the end also keeps it. For example,
                            // path ["a","b"] with defaultPosition 1 picks "b".
                            JSONArray jarr = jo.optJSONArray("path");
                            if (jarr != null && defaultPosition < jarr.length()) {
                                filePath = jarr.getString(defaultPosition);
                            }
                        }

                        if (Util.isNullOrEmpty(filePath)) {
                            Toast.makeText(activity, "路径不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.registerHandler("ui.open.voice", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(data);

                        int defaultPosition = -1;
                        try {
                            defaultPosition = jo.getInt("defaultPosition");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String filePath = jo.getString("path");

                        if (defaultPosition >= 0) {
                            // Unlike the video handler, getJSONArray throws when path is a plain
                            // string and an index was given, which ends in the error toast.
                            JSONArray jarr = jo.getJSONArray("path");
                            if (defaultPosition < jarr.length()) {
                                filePath = jarr.getString(defaultPosition);
                            }
                        }

                        if (Util.isNullOrEmpty(filePath)) {
                            Toast.makeText(activity, "路径不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.registerHandler("ui.open.att", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks callbacks) {
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(data);

                        // fileName is required here, so its absence throws before any path checks
                        // run.
                        String filePath = jo.getString("path");
                        String fileName = jo.getString("fileName");
                        int defaultPosition = -1;
                        try {
                            defaultPosition = jo.getInt("defaultPosition");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (defaultPosition >= 0) {
                            // Same index rule as the voice handler: a plain-string path together
                            // with an index throws into the catch.
                            JSONArray jarr = jo.getJSONArray("path");
                            if (defaultPosition < jarr.length()) {
                                filePath = jarr.getString(defaultPosition);
                            }
                        }
                        if (Util.isNullOrEmpty(filePath)) {
                            Toast.makeText(activity, "路径不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.registerHandler("biz.util.datetimepicker", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks callbacks) {
                if (data != null) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        // format and title are required; value is optional and becomes an empty
                        // string when missing.
                        String dateFormat = jo.getString("format");
                        String title = jo.getString("title");
                        String selectedTime = jo.optString("value");

                        // Defaults to yyyy-MM-dd, and a non-empty format replaces it. An invalid
                        // pattern throws IllegalArgumentException into the outer catch.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        if (!Util.isNullOrEmpty(dateFormat)) {
                            format.applyPattern(dateFormat);
                        }

                        // Starts at the current time and moves to value only when value parses
                        // with the chosen format. A parse failure leaves the current time.
                        Calendar selectedCal = Calendar.getInstance();
                        try {
                            if (!Util.isNullOrEmpty(selectedTime)) {
                                Date selectedDate = format.parse(selectedTime);
                                selectedCal.setTime(selectedDate);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        final SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    } catch (Exception e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        });

        bridge.registerHandler("runtime.info", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks callbacks) {
                // Shows the raw data string as a toast.
                Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
            }
        });

        bridge.registerHandler("ui.navigation.setrighteditbutton", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                // Puts an edit-labelled text button ("修改", FONT type) on the title bar before
                // parsing, so the button changes even when data is not valid JSON.
                ButtonStyle bt = new ButtonStyle();
                bt.setResname("修改");
                bt.setType("FONT");
                activity.setButtonType(bt.getType(), bt.getResname());
                try {
                    JSONObject jo = new JSONObject(data);
                    // notifyId defaults to 0 when it is absent or not a number.
                    int notifyId = jo.optInt("notifyId");
                    activity.setNotifyId(notifyId);
                } catch (Exception e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        bridge.registerHandler("util.open.paycheckin", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {
                try {
                    JSONObject jo = new JSONObject(data);
                    // walletid and iscompany are both required ints. A missing or non-numeric one
                    // shows the parameter-error toast and opens nothing.
                    int walletid = jo.getInt("walletid");
                    int iscompany = jo.getInt("iscompany");
                    Intent intent = new Intent();
                    intent.putExtra("walletid", walletid);
                    intent.putExtra("iscompany", iscompany);
                    intent.setClass(activity, MyPayActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                } catch (Exception e) {
                    Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        bridge.registerHandler("util.open.bindweixin", new WJBridgeHandler() {
            @Override
            public void handler(String data, WJCallbacks responseCallback) {

            }
        });
    }

    public interface ILoadUserCallBack {
        void onFinish();
    }

    /**
     * Carries the button type and resource name that are handed to the activity's setButtonType.
     */
    public static class ButtonStyle {
        private String type;
        private String resname;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getResname() {
            return resname;
        }

        public void setResname(String resname) {
            this.resname = resname;
        }

    }

    /**
     * Bean holding one user id behind a getter and setter.
     */
    public static class User {
        private int userid;

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }
    }


    /**
     * Serializable, so instances can be stored as Intent extras or Bundle values.
     */
    public static class Depart implements Serializable {
        private int departid;
        private String enterprisename;

        public int getDepartid() {
            return departid;
        }

        public void setDepartid(int departid) {
            this.departid = departid;
        }

        public String getEnterprisename() {
            return enterprisename;
        }

        public void setEnterprisename(String enterprisename) {
            this.enterprisename = enterprisename;
        }
    }

    /**
     * Reply payload that is itself a JSONObject with the keys errorCode and errorMessage, plus
     * result only after setResult is called.
     */
    public static class Result extends JSONObject {
        /**
         * getString throws JSONException when the key is absent. Objects built by the constructor
         * always have this key.
         */
        public String getErrorCode() throws JSONException {
            return getString("errorCode");
        }

        public void setErrorCode(String errorCode) throws JSONException {
            put("errorCode", errorCode);
        }

        public String getErrorMessage() throws JSONException {
            return getString("errorMessage");
        }

        public void setErrorMessage(String errorMessage) throws JSONException {
            put("errorMessage", errorMessage);
        }

        public void setResult(JSONObject result) throws JSONException {
            put("result", result);
        }

        /**
         * Sets both keys, so every Result carries errorCode and errorMessage as strings.
         */
        public Result(String code, String message) throws JSONException {
            setErrorCode(code);
            setErrorMessage(message);
        }
    }


}

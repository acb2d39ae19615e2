package com.cms.common;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens pages of the platform's WeChat mini program through the WeChat SDK.
 */
public class ToWx {

    /** The app's WeChat app id, as registered for payment (WXPayEntryActivity). */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /** Original id of the platform's mini program. */
    private static final String MINI_PROGRAM_ID = "YOUR_WX_MINIPROGRAM_ID";

    private final Context context;

    private ToWx(Context context) {
        this.context = context;
    }

    public static ToWx getInstance(Context context) {
        return new ToWx(context);
    }

    public static IWXAPI getIWXAPI(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        return api;
    }

    /** Opens a page of the platform's mini program, e.g. "/pages/club/card/home". */
    public void go(String path) {
        go(MINI_PROGRAM_ID, path);
    }

    /** Opens a page of the mini program with this original id. */
    public void go(String miniProgramId, String path) {
        IWXAPI api = getIWXAPI(context);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}

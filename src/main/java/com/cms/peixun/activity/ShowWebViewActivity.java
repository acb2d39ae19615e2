/*
 * Shows a server web page in an X5 web view once a session cookie has been obtained. onCreate
 * reads the launch extras, lets setModule_uri pick the page address from the module id, then
 * fetches the cookie with a bounded retry. Only on success does initView wrap the address in a
 * query on the HTTP base that carries the cookie, save that cookie for OkGo, load the page and
 * attach the chrome client, long-press handler and refresh receiver. Fullscreen video is shown in
 * a holder over the decor view, and back leaves fullscreen, then steps back in history, then
 * finishes. When finishing, onPause clears page storage and releases the view, the cookie request
 * and the receiver.
 */
package com.cms.peixun.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.common.ToWx;
import com.cms.peixun.R;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.PostUrls;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.ShareToolUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.GetCookieForNetHttp;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.net.URLEncoder;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class ShowWebViewActivity extends BaseFragmentActivity {
    private Context context;
    TextView tv_title;
    // 记住自定义视频View
    private View customView;
    // 自定义视频View的回调
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    private ProgressBar loading_progressbar;
    private String fromUrl;
    private String fromTitle;
    private String lastTitle;
    private int moduleid;
    private int id;
    // 获取cookie失败时的剩余重试次数
    private int  MAX = 3;
    private float textWidth = 0.0F;
    ImageView iv_back;
    int textViewWidth;
    SharedPreferencesUtils preferencesUtils;
    MyHandler handler;
    int enterpriseid;

    /**
     * Starts this screen for a module and item id without a url extra, so the page address is set
     * only for module ids that setModule_uri maps to a fixed path.
     */
    public static void getInstance(Context context, int moduleid,int id) {
        Intent intent = new Intent();
        intent.putExtra("moduleid",moduleid);
        intent.putExtra("id",id);
        intent.setClass(context, ShowWebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same launch as the method above, but also passes a title that is shown in the header until
     * the page reports its own.
     */
    public static void getInstance(Context context,int moduleid,int id, String title) {
        Intent intent = new Intent();
        intent.putExtra("moduleid",moduleid);
        intent.putExtra("id",id);
        intent.putExtra("title",title);
        intent.setClass(context, ShowWebViewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // Initialised here, ahead of setModule_uri, which builds addresses from
        // PostUrls.getHttpBase().
        PostUrls.init(context);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);// 不显示黑边
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.layout_show_webview);
        moduleid=getIntent().getIntExtra("moduleid",0);
        id=getIntent().getIntExtra("id",0);
        fromTitle=getIntent().getStringExtra("title");
        fromUrl=getIntent().getStringExtra("url");
        // module_uri starts as the url extra; setModule_uri then overrides it for known module ids
        // and leaves it unchanged otherwise.
        module_uri=fromUrl;
        setModule_uri(moduleid,id);
        loading_progressbar=findViewById(R.id.loading_progressbar);
        // Created on the main thread, so messages posted from the image-saving worker are handled
        // on the UI thread.
        handler=new MyHandler();
        // The web view is set up only after the cookie arrives, because both the page address and
        // the stored cookie need its value.
        loadWebViewCookie();
    }
    /**
     * Asks GetCookieForNetHttp for the session cookie; errors are routed to onFinish(null) so both
     * kinds of failure share one retry path.
     */
    private void loadWebViewCookie() {
        cookieForNet=new GetCookieForNetHttp(this);
        cookieForNet.getCookie(new GetCookieForNetHttp.GetCookieFinishListener() {
            @Override
            public void onFinish(String cookieValue) {
                // Hidden on every result, including results that start another attempt.
                loading_progressbar.setVisibility(View.GONE);
                if (cookieValue!=null) {
                    cookieVal=cookieValue;
                    initView();
                }else{
                    // MAX is decremented after each retry is started: with MAX 3, failures retry
                    // at 3, 2 and 1, leaving 0, so the fourth failure shows the toast and MAX
                    // drops to -1; at most four requests run in total.
                    if(MAX>0){
                        loadWebViewCookie();
                    }else{
                        Toast.makeText(ShowWebViewActivity.this, "获取权限失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                    MAX--;
                }
            }

            @Override
            public void onError(String error) {
                onFinish(null);
            }
        });
    }
    @Override
    protected void onPause() {
        // Teardown runs only when the activity is really closing, not on every pause.
        if(isFinishing()){
            if(webView_content!=null){
                // Storage is cleared through the page before destroy, since script cannot run on a
                // destroyed view.
                webView_content.evaluateJavascript("if(localStorage){localStorage.clear();}",null);
            }
            // Cancels a cookie request that may still be in flight.
            if(cookieForNet!=null)cookieForNet.cancel();
            if (webView_content != null) {
                webView_content.destroy();
                webView_content = null;
            }
            // refreshReceiver stays null if initView never ran, for example when every cookie
            // attempt failed.
            if(refreshReceiver!=null)unregisterReceiver(refreshReceiver);
        }
        super.onPause();
    }
    /**
     * Wires the header and web view and loads the page; it relies on cookieVal having been set by
     * the cookie callback.
     */
    private void initView() {
        webView_content = findViewById(R.id.web_content);
        // Colour 0 is fully transparent, so the layout behind shows until the page paints.
        webView_content.setBackgroundColor(0);
        iv_back = findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow walks the web history first and closes the screen only when no
                // history is left.
                if (webView_content.canGoBack()) {
                    webView_content.goBack();
                } else {
                    finish();
                    if(webView_content!=null){
                        Util.hideSoftInputWindow(ShowWebViewActivity.this,webView_content);
                    }
                }
            }
        });
        if(!Util.isNullOrEmpty(fromTitle)){
            tv_title.setText(fromTitle);
        }

        // A long press on an image asks whether to share or save it; any other hit type is still
        // consumed by returning true, and false is returned only if inspecting the hit throws.
        webView_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    final WebView.HitTestResult  hitTestResult = webView_content.getHitTestResult();
                    if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                            hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("您确定将图片保存或者分享吗？");
                        builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                WXWebpageObject webpage = new WXWebpageObject();
                                // The shared link is the url extra on the HTTP base, not the
                                // pressed image itself.
                                webpage.webpageUrl =   Constants.getHttpBase(context) + fromUrl;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                boolean isShare= getIntent().getBooleanExtra("isShare",false);
                                String shareTitle=getIntent().getStringExtra("shareTitle");
                                msg.title = "分享";
                                msg.description = "海报";
                                // The description defaults to a fixed text and is replaced by
                                // shareTitle only when the isShare extra is true and shareTitle is
                                // non-empty.
                                if(isShare&&!TextUtils.isEmpty(shareTitle)){
                                    msg.description=shareTitle;
                                }
                                // The thumbnail comes from the mBitmap extra, falling back to the
                                // launcher icon.
                                Bitmap thumb = getIntent().getParcelableExtra("mBitmap");
                                if(thumb==null){
                                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                                }
                                msg.thumbData = Util.bmpToByteArray(thumb, true);
                                msg.setThumbImage(thumb);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = Util.buildTransaction("webpage");
                                req.message = msg;
                                // WXSceneSession sends the link to a single chat.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                ToWx.getIWXAPI(context).sendReq(req);
                            }
                        });
                        builder.setNegativeButton("保存到本地", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // For image hits getExtra holds the image address, which the
                                // worker thread downloads.
                                final String url = hitTestResult.getExtra();
                                // Download and file write run off the UI thread; the result is
                                // posted to handler as message 1000 with the file path and name,
                                // and nothing is reported if saving fails.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = new Util().GetImageInputStream(url);
                                        File file=ShareToolUtil.saveSharePic(ShowWebViewActivity.this, bitmap);
                                        if(file!=null&&file.exists()){
                                            Message message = Message.obtain();
                                            message.what = 1000;
                                            Bundle bundle =new Bundle();
                                            bundle.putString("filepath",file.getAbsolutePath());
                                            bundle.putString("filename",file.getName());
                                            message.setData(bundle);
                                            handler.sendMessage(message);
                                        }


                                    }
                                });
                                thread.start();
                            }
                        });
                        builder.create().show();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        bar = findViewById(R.id.myProgressBar);
        // Bridge APIs are registered on the view before the first page load below.
        ToJsApi.registerApi(this,webView_content);
        WebSettings webSetting = webView_content.getSettings();
        webSetting.setUseWideViewPort(true);  //将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setJavaScriptEnabled(true);// 支持js这句必须写
        webSetting.setDomStorageEnabled(true);

        // Wraps the chosen address: for example, the club page becomes the HTTP base plus /d/g?u=
        // with the full club address URL-encoded, then &c= and the cookie value.
        module_uri = Constants.getHttpBase(context)+"/d/g?u="+
                URLEncoder.encode(module_uri)+"&c="
                +cookieVal;
        HttpUrl httpUrl = HttpUrl.parse(module_uri);
        // Stores the same value as cookie mosoa for the domain from getDomain in OkGo's cookie
        // store, so OkGo requests to that site send it.
        Cookie cookie  = new Cookie.Builder().name("mosoa").value(cookieVal).domain(getDomain(httpUrl.host())).build();
        OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookie);
        webView_content.loadUrl(module_uri);

        webView_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded,
                                                 long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the requested space; for example, 4 MB needed gives an 8 MB quota.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The top progress bar hides at 100 and reappears with the current value as soon
                // as a later load reports progress below 100.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                    webView_content.getUrl();
                } else {
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                    if (newProgress <= 10) {
                        webView_content.getUrl();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title is written to the header whenever the page reports one.
                tv_title.setText(title);
                if(!Util.isNullOrEmpty(fromTitle)){
                    tv_title.setText(fromTitle);
                    tv_title.setText(title);
                }
            }
            @Override
            public View getVideoLoadingProgressView() {//视频播放的等待界面
                // An empty full-size frame serves as the loading view while a video starts.
                FrameLayout frameLayout = new FrameLayout(ShowWebViewActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }


            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {// 当全屏播放视频的时候的回调
                ShowWebViewActivity.this.showCustomView(view, customViewCallback);
            }
            @Override
            public void onHideCustomView() {// 当退出全屏播放视频的时候回调
                ShowWebViewActivity.this.hideCustomView();
            }


        });
        // Registered only here, so refresh broadcasts take effect only after a successful set-up.
        registerRefreshReceive();
    }

    /**
     * Maps a host to the cookie domain: an empty host gives an empty string, a host containing the
     * marker for the current build mode (release or debug) is reduced to that marker so the cookie
     * also matches its subdomains, and any other host is returned unchanged.
     */
    private String getDomain(String host) {
        if(TextUtils.isEmpty(host)) return "";
        int domainIndex = host.length();
        if(!Constants.debug){
            if(host.contains("portal.example"))host= "portal.example";
        }else{
            if(host.contains("staging.example"))host= "staging.example";
        }
        return host;
    }

    private FrameLayout fullscreenContainer;
    /**
     * Shared match-parent parameters for the holder and for the video view inside it.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Shows a fullscreen video view over the whole window; only one can be shown at a time.
     */
    private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second request while one is already shown is refused at once through its own
            // callback.
            callback.onCustomViewHidden();
            return;
        }
        // 这里是声明一个decor View
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        // 将全屏框内容添加进去
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        // 添加到自己的decorview中
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        // 设置当前的自定义view为上面传来的view对象
        customView = view;
        // 设置状态栏可见性
        setStatusBarVisibility(false);
        // Kept so that hideCustomView can tell the player the view was dismissed.
        customViewCallback = callback;
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags uses FLAG_FULLSCREEN as the mask: a value of 0 clears it to show the status
        // bar, and the flag itself sets it to hide the bar.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Undoes showCustomView in reverse order: status bar back, holder removed, state cleared, then
     * the player notified; a call with nothing shown does nothing.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        // 设置状态栏可见性
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        // Show the content view.
        webView_content.setVisibility(View.VISIBLE);
    }

    /**
     * Black backdrop for fullscreen video; onTouchEvent returns true, so touches the video does
     * not take stop here instead of reaching the page beneath.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

    }

    /**
     * Broadcast action that makes an open page reload.
     */
    public static final String ACTION_REFRESH_WEBVIEW="ACTION_REFRESH_WEBVIEW";
    private void registerRefreshReceive() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_WEBVIEW);
        refreshReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(ACTION_REFRESH_WEBVIEW.equals(intent.getAction())){
                    webView_content.reload();
                }
            }
        };
        registerReceiver(refreshReceiver,intentFilter);
    }

    private ProgressBar bar;
    private WJBridgeX5WebView webView_content;
    private String cookieVal;
    GetCookieForNetHttp cookieForNet;
    BroadcastReceiver refreshReceiver;
    private String module_uri;

    /**
     * Chooses the page address by module id: 131 and 105 map to fixed paths on PostUrls' HTTP
     * base, 888 keeps the url extra, 9999999 uses a fixed address, and any other id leaves
     * module_uri as it was.
     */
    private void setModule_uri(int moduleid, int id) {
        switch (moduleid){
            case 131:
                module_uri=PostUrls.getHttpBase()+"/Wallet/MyWallet";
                break;
            case 105:
                module_uri=PostUrls.getHttpBase()+"/Club/PhoneIndex";
                break;
            case 888:
                module_uri=fromUrl;
                break;
            case 9999999:
                module_uri="http://192.168.98.100/index.html?page=Order.js&courseId=213";
                break;
            default:
                break;
        }
    }
    private int notifyId;

    public void setEnterpriseid(int enterpriseid,int type) {
        this.enterpriseid = enterpriseid;
        this.type=type;
    }

    int type;



    public void setNotifyId(int notifyId){
        this.notifyId=notifyId;
    }
    public void setButtonType(String buttonId, String buttonType){

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        // Back first leaves fullscreen video, then steps back in the web history, then closes; the
        // back key is always consumed.
        if (customView != null) {
            hideCustomView();
        } else if (webView_content != null && webView_content.canGoBack()) {
            webView_content.goBack();
        } else {
            finish();
        }
        return true;
    }



    public static final int intent_video_request_code=111;
    public static final int intent_file_request_code=112;
    public static final int intent_file_image_request_code=113;
    public static final int intent_photo_request_code=114;
    public static final int intent_take_photo_request_code=115;
    /**
     * Turns message 1000 from the save worker into a dialog, on the main thread, naming the saved
     * file.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1000){
                final Bundle data = msg.getData();
                if(data==null)return;
                final String filepath=data.getString("filepath");
                final String filename=data.getString("filename");
                DialogAlertDialog dialogAlertDialog = DialogAlertDialog.getInstance("提示", "图片保存到: /根目录/" + filename, new DialogAlertDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmitClick() {

                    }
                });
                dialogAlertDialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Page paths relative to the HTTP base; URL_SPACE holds an {enterpriseid} placeholder that
     * must be substituted before use.
     */
    public static final String URL_dailiren="/Agent/";//代理人
    public static final String URL_danweidongtai="/UnitNews/Index";//单位动态
    public static final String URL_danweidongtaixiangqing="/UnitNews/Show?newsId=";//单位动态详情
    public static final String URL_gongyijiangzuo="/Live/TeacherLiveList/";//公益讲座
    public static final String URL_jinpushuipinceshi="/Exam/Exam";//进入水品测试
    public static final String URL_kecheng="/Course/List";//课程
    public static final String URL_qiandaoyoujiang="/Welfare/SignPhoneIndex";//签到有奖
    public static final String URL_qiangfuli="/Welfare/PhoneIndex";//福利
    public static final String URL_qiyetuijiehui="/live/indexOther";//企业推介会
    public static final String URL_tongzhi="/Notify/PhoneIndex";//通知
    public static final String URL_weilingdaxue="/College/PhoneIndex";
    public static final String URL_zhibo="/live";//直播
    public static final String URL_zhibojiangtang="/weex/ke?rootId=";//直播讲堂
    public static final String URL_qianbao="/Wallet/MyWallet";
    public static final String URL_USERTREE="/home/usertree?showfamily=true&rnd=Wed+Mar+22+2017+10%3A10%3A37+GMT%2B0800+(CST)&_=1490148636649";
    public static final String URL_PROJECT="/Project/PhoneIndex";
    public static final String URL_SPACE="/Space/PhoneIndex/{enterpriseid}";
    public static final String URL_CLUB="/Club/PhoneIndex";
    public static final String URL_INFORMATION="/Information/PhoneIndex";
    public static final String URL_MEETINGONLINE="/MeetingOnline/PhoneIndex";
    public static final String URL_LIFE="/QualityLife/PhoneIndex";

}

/*
 * Hosts a web page in a WebView activity and connects it to native device features. onCreate sets
 * up the WebView and installs a WebViewClient that sends tel, mailto and weixin links to other
 * apps and loads other URLs in place. It also installs a WebChromeClient for titles, file choosers
 * and fullscreen video, and registers two JavaScript objects, "mobiledemo" and "JSBridgeModule".
 * Page calls arrive on the WebView's JavaScript thread, so UI work is posted as numbered messages
 * to `handler` or run through runOnUiThread. Location fixes, reverse-geocoding replies, camera
 * results and file choices go back to the page as "javascript:" URLs that call page functions such
 * as setLocation, getReturnStatus and getReturnFileId.
 */
package com.talvano.hcm.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.AMapLocationQualityReport;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.camera.TakeWaterCameraActivity;
import com.talvano.hcm.camera.WaterCameraActivity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.talvano.hcm.manager.HCMBridgeModule;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.shortcutbadger.ShortcutBadger;
import com.talvano.hcm.utils.DialogHelper;
import com.talvano.hcm.utils.DownUtil;
import com.talvano.hcm.utils.HCMWebView;
import com.talvano.hcm.utils.PermissionUtils;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.talvano.hcm.utils.UploadUtil;
import com.loading.dialog.AndroidLoadingDialog;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HcmWebViewForNormal extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Request code for the system location settings screen; onActivityResult matches it to check
     * again whether a location provider is on.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 567;
    private HCMWebView mWebView;
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Starts as the "url" intent extra; shouldOverrideUrlLoading replaces it with each URL it
     * handles, including weixin links handed to other apps.
     */
    private String weburl;
    private TextView mTitleText;
    private ImageView tvClose;// 关闭按钮
    private LinearLayout llBack;// 返回按钮

    /**
     * Holds the value the page last passed to returnButton, stored by handler case 5.
     */
    private String returnButtonFlag = null;//返回标识
    private long firstTime = 0;

    private LinearLayout container;
    private FrameLayout flVideoContainer;
    /**
     * Callback from onShowCustomView; onKeyDown calls it to leave fullscreen video, so it must be
     * set whenever the page container is hidden.
     */
    private WebChromeClient.CustomViewCallback mCallback;

    private FrameLayout fullscreenContainer;
    private View customView;

    private HCMBridgeModule hcmBridgeModule;
    /**
     * Static reference to the most recently created activity, set in onCreate and used as the
     * context for badge counts and the update check; null until the first onCreate.
     */
    private static HcmWebViewForNormal mInstance;
    public static HcmWebViewForNormal Instance() {
        return mInstance;
    }
    /**
     * Overwritten from the "ischecked" preference each time a server URL is built; true selects
     * https with the "safe" port, false selects http with the plain port.
     */
    private boolean safeBtnIsChecked = false;// Https
    private RelativeLayout relativeLayout;

    /**
     * Pending file-chooser callbacks; the request 1111 branch of onActivityResult answers
     * whichever is set, then resets it to null so each callback is answered only once.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Created by initLocation and released and nulled by destroyLocation, so it is null before the
     * page's first getLocation call and after onDestroy.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Set up by initLocation together with the location client; getAddress needs it, so reverse
     * geocoding works only after getLocation.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Coordinates of the last fix that came without an address; onRegeocodeSearched reads this
     * field to build its reply to the page.
     */
    private LatLonPoint latLonPoint;
    /**
     * Shown before the first page load and dismissed in onPageFinished.
     */
    private AndroidLoadingDialog loadingDialog;

    @SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcm_web_view_for_normal);
        mInstance = this;
        flVideoContainer = findViewById(R.id.flVideoContainer);
        container = findViewById(R.id.ll_container);
        mWebView = findViewById(R.id.hcmWebView);
        mTitleText = findViewById(R.id.titleText);
        tvClose = findViewById(R.id.tv_close);
        relativeLayout = findViewById(R.id.relativeLayoutTitle);
        llBack = findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The dialog is shown before any settings or loads, so it covers the screen until the
        // first page finishes, whether that page is the real one or the error page.
        loadingDialog = new AndroidLoadingDialog().setOnTouchOutside(true);//这个是设置点击屏幕其他地方是否可以取消dialog
        loadingDialog.show(getFragmentManager(), "AndroidLoadingDialog");

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/FZLTHJW.TTF");//创建字体;
        mTitleText.setTypeface(typeface);

        WebSettings settings = mWebView.getSettings();
        settings.setAppCacheEnabled(true);// 开启应用缓存功能
        settings.setDatabaseEnabled(true);// 开启数据库存储功能
        settings.setUseWideViewPort(true);// 自适应屏幕
        // LOAD_NO_CACHE makes page loads go to the network rather than the HTTP cache, even though
        // app cache and database storage are turned on above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭缓存模式
        settings.setMediaPlaybackRequiresUserGesture(false); // 支持自动播放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // 启用此设置，可加载优化后的网页布局界面
        settings.setLoadWithOverviewMode(true);
        // 设置窗口支持多开
        settings.setSupportMultipleWindows(true);
        // 支持js脚本,加载js
        settings.setJavaScriptEnabled(true);
        // 设置不支持缩放
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setTextZoom(100);
        // Mixed-content mode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setFocusableInTouchMode(true);
        settings.setDefaultTextEncodingName("utf-8");//设置字符编码
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setFocusable(true);
        mWebView.setClickable(true);
        mWebView.setHapticFeedbackEnabled(true);
        mWebView.requestFocus(View.FOCUS_DOWN);

        // The title comes from the "name" extra; page titles replace it later in onReceivedTitle
        // and onPageFinished.
        Intent intent = getIntent();
        weburl = intent.getStringExtra("url");
        String title = intent.getStringExtra("name");
        mTitleText.setText(title); // 设置标题

        PermissionUtils.checkSelfPermission(this,this);
        mWebView.setWebViewClient(new WebViewClient() {
            // 重定向加载拦截
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the tel: URL itself; handler case
                // 2 opens it with ACTION_VIEW on the main thread.
                if (url.startsWith("tel:")) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = url;
                    handler.sendMessage(msg);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = url;
                    handler.sendMessage(msg);
                    return true;
                } else if (url.startsWith("weixin")) {
                    weburl = url;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Every other URL is loaded in this same WebView and remembered in weburl;
                // returning true after loadUrl keeps the WebView from loading it a second time.
                // These loads carry no Referer header, unlike the first load.
                weburl = url;
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Delegates to the default handling, which cancels the load when the certificate
                // check fails.
                super.onReceivedSslError(view, handler, error);
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every page, so the isAdded check lets only calls made
                // while the dialog is still attached dismiss it; later pages skip it.
                if(loadingDialog.isAdded()){
                    loadingDialog.dismiss();
                }
                mWebView.requestFocus();
                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);
                super.onPageFinished(view, url);
                // The document title replaces the bar text only when it is non-empty, so a page
                // without a title keeps the previous one.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTitleText.setText(title); // 设置标题
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // 加载出错时显示错误页
            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the title becomes "出错了" and the bundled asset error page is
                // loaded; onKeyDown checks for this exact URL.
                super.onReceivedError(view, errorCode, description, failingUrl);
                mTitleText.setText("出错了");
                view.loadUrl("file:///android_asset/error/error.html");
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2,
                                     JsResult arg3) {
                return super.onJsAlert(arg0, arg1, arg2, arg3);
            }

            // Keeps the callback and opens the chooser; returning true commits to answering the
            // callback later in onActivityResult under request 1111.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title is ignored, so the bar keeps the intent title or an earlier page
                // title.
                if (title != null) {
                    mTitleText.setText(title); // 设置标题
                }
            }
            // 视频播放相关的方法

            public View getVideoLoadingProgressView() {
                // Returns an empty full-size frame as the video loading view, so nothing is drawn
                // while video buffers.
                FrameLayout frameLayout = new FrameLayout(HcmWebViewForNormal.this);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            // Fullscreen video: fullScreen() flips the orientation it finds (portrait goes to
            // landscape), the window goes fullscreen, and the page container is swapped for
            // flVideoContainer holding the video view. The callback is kept for the back key.
            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                // 判断如果是竖屏状态执行判断语句里的代码继续执行则为横屏，否则横屏执行else语句里的代码继续执行为竖屏
                fullScreen();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
                // 隐藏html控件
                container.setVisibility(View.GONE);
                // 显示视频播放控件
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);

                mCallback = callback;
                flVideoContainer.setKeepScreenOn(true);
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                // Calling fullScreen() again flips the orientation back; for example, portrait
                // becomes landscape on show and portrait again on hide.
                fullScreen();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //退出全屏
                flVideoContainer.setKeepScreenOn(false);

                // 隐藏视频播放控件
                container.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                // Removing the video view leaves the container empty, so the next onShowCustomView
                // adds into a clean frame.
                flVideoContainer.removeAllViews();
                super.onHideCustomView();
            }

        });

        // Downloads are not handled in the WebView; the URL is passed to an external app through
        // ACTION_VIEW.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        // The bridge module gets this activity and the WebView; onDestroy calls its stopService.
        hcmBridgeModule = new HCMBridgeModule(this , mWebView);
        // Page scripts reach JavaScriptinterface as window.mobiledemo and the bridge module as
        // window.JSBridgeModule.
        mWebView.addJavascriptInterface(new JavaScriptinterface(this), "mobiledemo");
        mWebView.addJavascriptInterface(hcmBridgeModule, "JSBridgeModule");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted only where the API exists (API 21 and up).
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,true);
        }
        // The extra Referer header goes only with this first load.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://portal.example");
        Log.d("地址",weburl);
        mWebView.loadUrl(weburl, extraHeaders);
        mWebView.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents follows the app's debuggable flag; this static
            // switch affects every WebView in the process.
            HCMWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onStart();
    }

    // 点击返回上一页面而不是退出浏览器
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key ACTION_DOWN is handled; every other key returns false.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // 全屏播放退出全屏，返回键盘退出
            if (container.getVisibility() == View.GONE) {
                // A hidden page container means fullscreen video is showing; telling the callback
                // leads the WebView to call onHideCustomView, which restores the page.
                mCallback.onCustomViewHidden();
                return false;
            }
            if (mWebView.canGoBack()) {
                // When the current page is the bundled error page, the step back goes through
                // onBackPressed instead of calling goBack directly.
                if(mWebView.getUrl().equals("file:///android_asset/error/error.html")){
                    this.onBackPressed();
                }else{
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                }
                return true;
            } else {
                // With no history, onBackPressed falls through to the default behaviour and
                // finishes the activity.
                this.onBackPressed();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Also used by the back arrow: it steps back through WebView history while there is any,
        // and finishes the activity only when none is left.
        if (mWebView.canGoBack()){
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed first; after super.onDestroy the location client is stopped and
        // released and the bridge module is told to stop, with an empty string and null.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
        destroyLocation();//停止定位
        if (hcmBridgeModule!= null) {
            hcmBridgeModule.stopService("", null);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    //供H5调用的本地接口
    public class JavaScriptinterface {
        Context mContext;
        /**
         * Hold the most recent download and upload helpers; each call replaces them.
         */
        DownUtil downUtil;
        UploadUtil uploadUtil;
        public JavaScriptinterface(Context c) {
            mContext = c;
        }
        /**
         * Ends the activity outright instead of stepping back through WebView history.
         */
        @JavascriptInterface
        public void goBack(){ //返回
            Logger.e("goBack");
            finish();//销毁此activity
        }
        /**
         * Packs the three colour values into message 1; the handler sets the title bar colour with
         * Color.rgb, so each value should be 0 to 255. For example, (255, 128, 0) gives
         * 0xFFFF8000. An empty title is replaced with "通讯录".
         */
        @JavascriptInterface
        public void clickOnAndroid(int redcolor,int greencolor,int bluecolor,String title) {
            Message msg = new Message();
            msg.what = 1;
            Bundle data = new Bundle();
            data.putInt("redcolor", redcolor);
            data.putInt("greencolor", greencolor);
            data.putInt("bluecolor", bluecolor);
            if("".equals(title)){
                title = "通讯录";
            }
            data.putString("title",title);
            msg.setData(data);
            handler.sendMessage(msg);
        }
        /**
         * Posts message 4, which sends the user back to the login screen and closes the other
         * tracked activities.
         */
        @JavascriptInterface
        public void loginOutTime(){
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
        }
        /**
         * Posts message 5 carrying the flag; the handler stores it in returnButtonFlag on the main
         * thread.
         */
        @JavascriptInterface
        public void returnButton(String flag){
            Message msg = new Message();
            msg.obj = flag;
            msg.what = 5;
            handler.sendMessage(msg);
        }

        /**
         * Posts message 6, which opens MoreActivity.
         */
        @JavascriptInterface
        public void touchSetButton(){
            Message msg = new Message();
            msg.what = 6;
            handler.sendMessage(msg);
        }

        /**
         * params has the form "url@path"; for example, "a@b" gives url "a" and path "b". Without
         * an '@' the second split index throws back to the calling script. The download runs on a
         * new thread, and its failures are only logged.
         */
        @JavascriptInterface
        public void downLoad(final String params){//下载文件
            final String url = params.split("@")[0];
            final String path = params.split("@")[1];
            downUtil = new DownUtil(url, path, 3);
            new Thread() {
                public void run() {
                    try {
                        downUtil.download();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        /**
         * params has the form "filePath@uploadUrl"; the upload runs on its own thread, and
         * exceptions are logged, not reported to the page.
         */
        @JavascriptInterface
        public void uploadFile(final String params){//上传文件
            final String filePath = params.split("@")[0];
            final String uploadUrl = params.split("@")[1];
            uploadUtil = new UploadUtil(filePath,uploadUrl);
            new Thread() {
                public void run() {
                    try {
                        uploadUtil.uploadFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        /**
         * 相机接口
         */
        @JavascriptInterface
        public void capturePhoto(final String params){//H5调用水印相机
            // params must hold at least eight '@'-separated fields in the order date, time,
            // empName, location, longitude, latitude, id, deviceToken. With fewer fields the split
            // throws, the catch logs it and no camera opens.
            try {
                String date = params.split("@")[0];
                String time = params.split("@")[1];
                String empName = params.split("@")[2];
                String location = params.split("@")[3];
                String longitude = params.split("@")[4];
                String latitude = params.split("@")[5];
                String id = params.split("@")[6];
                String deviceToken = params.split("@")[7];
                SharedPreferences sPreferences = SharedPreferencesUtils.getInstance(
                        HcmWebViewForNormal.this, "setService", 13);
                String ip = sPreferences.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = sPreferences.getString("port", NeuStringPostRequest. PORT);
                String project = sPreferences.getString("path", NeuStringPostRequest.PATH);
                String safePort = sPreferences.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = sPreferences.getBoolean("ischecked", false);


                String serviceUrl = null;
                if (safeBtnIsChecked) {
                    serviceUrl = "https://" + ip;
                    if (!"".equals(safePort)) {
                        serviceUrl = serviceUrl + ":" + safePort;
                    }
                } else {
                    serviceUrl = "http://" + ip;
                    if (!"".equals(port)) {
                        serviceUrl = serviceUrl + ":" + port;
                    }
                }
                if(!"".equals(project)){
                    serviceUrl = serviceUrl + "/" + project;
                }
                serviceUrl = serviceUrl +  "/mobWebApp/restServiceConfigForApp.do";
                // Opens WaterCameraActivity under request 11; its result reaches the page as
                // getReturnStatus.
                takePhoto(date,time,empName,location,longitude,latitude,id,deviceToken,serviceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 水印相机接口
         */
        @JavascriptInterface
        public void takePicture(final String params){//H5调用水印相机
            // Same eight-field parsing and URL building as capturePhoto, but it opens
            // TakeWaterCameraActivity under request 14, whose result carries a fileId back to the
            // page.
            try {
                String date = params.split("@")[0];
                String time = params.split("@")[1];
                String empName = params.split("@")[2];
                String location = params.split("@")[3];
                String longitude = params.split("@")[4];
                String latitude = params.split("@")[5];
                String id = params.split("@")[6];
                String deviceToken = params.split("@")[7];
                SharedPreferences sPreferences = SharedPreferencesUtils.getInstance(
                        HcmWebViewForNormal.this, "setService", 13);
                String ip = sPreferences.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = sPreferences.getString("port", NeuStringPostRequest. PORT);
                String project = sPreferences.getString("path", NeuStringPostRequest.PATH);
                String safePort = sPreferences.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = sPreferences.getBoolean("ischecked", false);


                String serviceUrl = null;
                if (safeBtnIsChecked) {
                    serviceUrl = "https://" + ip;
                    if (!"".equals(safePort)) {
                        serviceUrl = serviceUrl + ":" + safePort;
                    }
                } else {
                    serviceUrl = "http://" + ip;
                    if (!"".equals(port)) {
                        serviceUrl = serviceUrl + ":" + port;
                    }
                }
                if(!"".equals(project)){
                    serviceUrl = serviceUrl + "/" + project;
                }
                serviceUrl = serviceUrl +  "/mobWebApp/restServiceConfigForApp.do";
                takeWaterPhoto(date,time,empName,location,longitude,latitude,id,deviceToken,serviceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getGPSStatus(){
            LocationManager locationManager= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = null;
            try {
                cellLocation = telephonyManager.getCellLocation();
            } catch (SecurityException e) {
                // 没有权限
                e.printStackTrace();
            }
            if(!gps_enabled && !network_enabled && cellLocation == null){
                return "3";//GPS与基站都无法定位
            }if(cellLocation == null){
                return "2";//基站无法定位
            }if(!gps_enabled &&!network_enabled){
                return "1";//GPS无法定位
            }else{
                return "0";//GPS与基站可以定位
            }
        }

        @JavascriptInterface
        public String getConnectedWifiMacAddress(){
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddress = null;
            if (wifiInfo.getBSSID() != null) {
                macAddress = wifiInfo.getBSSID();
            }
            return macAddress;
        }
        /**
         * When no access point is connected, shows a confirm dialog on the UI thread; confirming
         * turns Wi-Fi on. Nothing is returned to the page either way.
         */
        @JavascriptInterface
        public void ifConnectedWifi(){
            final WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() == null) {//WIFI没开
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(HcmWebViewForNormal.this).setTitle("提示").setMessage("需要链接wifi打卡，确认开启wifi吗？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                wifiManager.setWifiEnabled(true);
                                arg0.dismiss();
                            }
                        }).create().show();
                    }
                });

            }
        }
        /**设置应用角标计数*/
        @JavascriptInterface
        public void setBadgeNumber(String totalNumber){
            // Null or empty input is ignored; text that is not a number makes parseInt throw back
            // to the page. mInstance is used as the context.
            if(totalNumber != null && !totalNumber.equals("")){
                ShortcutBadger.applyCount(mInstance,Integer.parseInt(totalNumber));
            }
        }
        /**刷新应用角标计数*/
        @JavascriptInterface
        public void refreshBadgeNumber(String changeNumber){
            // Same input checks as setBadgeNumber; the parsed number goes to
            // ShortcutBadger.refreshCount.
            if(changeNumber != null && !changeNumber.equals("")){
                ShortcutBadger.refreshCount(mInstance,Integer.parseInt(changeNumber));
            }
        }
        /**
         * Returns the telephony device id, or "" when the permission is missing and a
         * SecurityException is caught.
         */
        @JavascriptInterface
        public String getDeviceId(){//获取设备号
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = "";
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // 没有权限
                e.printStackTrace();
            }
            return deviceId;
        }

        /**
         * initLocation first releases any existing client, so repeated calls do not stack clients.
         * Fixes then arrive at locationListener every 20000 ms until stopLocation or onDestroy.
         */
        @JavascriptInterface
        public void getLocation(){//获取定位
            Logger.e("getLocation");
            initLocation();//初始化定位
            startLocation();//开始获取定位
        }

        /**
         * Stops updates but keeps the client; a later getLocation builds a new one anyway.
         */
        @JavascriptInterface
        public void stopLocation(){//停止获取定位
            Logger.e("stopLocation");
            stopGPSLocation();
        }


    }
    /**
     * 监听handler消息
     */
    Handler handler = new Handler() {

        // The handler is created on the main thread when the activity is constructed, so these
        // cases run there. Codes: 1 title bar colour, 2 tel link, 3 mailto link, 4 login expired,
        // 5 store flag, 6 more page; any other code is ignored.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    int redcolor = data.getInt("redcolor");
                    int greencolor = data.getInt("greencolor");
                    int bluecolor = data.getInt("bluecolor");
                    relativeLayout.setBackgroundColor(Color.rgb(redcolor, greencolor, bluecolor));
                    break;
                case 2://拨打电话
                    // ACTION_VIEW on a tel: URI opens the dialer with the number rather than
                    // placing the call; a SecurityException is logged.
                    Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse((String)msg.obj));
                    try {
                        startActivity(intent);
                    } catch (SecurityException e) {
                        // 没有权限
                        e.printStackTrace();
                    }
                    break;
                case 3://打开邮箱
                    Intent mailIntent=new Intent(Intent.ACTION_SENDTO);
                    mailIntent.setData(Uri.parse((String)msg.obj));
                    startActivity(mailIntent);
                    break;
                case 4://登录失效
                    // The login screen is started first, then every activity in the application's
                    // list except LoginActivity is finished, this one included.
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(HcmWebViewForNormal.this, LoginActivity.class);
                    startActivity(loginIntent);
                    for (Activity activity : HCMMainApplication.getInstance().activitys) {
                        if (!(activity instanceof LoginActivity)) {
                            activity.finish();
                        }
                    }
                    break;
                case 5://H5传递标识接口
                    returnButtonFlag = (String) msg.obj;
                    break;
                case 6://打开更多页面
                    Intent moreIntent = new Intent();
                    moreIntent.setClass(HcmWebViewForNormal.this, MoreActivity.class);
                    startActivity(moreIntent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取高德地图位置信息接口
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        // Each fix is moved to the UI thread because WebView.loadUrl must be called there; any
        // exception while building the script is logged.
        @Override
        public void onLocationChanged(final AMapLocation location) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (location != null) {
                            if (location.getErrorCode() == 0) {
                                // A successful fix without an address goes to reverse geocoding,
                                // and the page gets its answer later from onRegeocodeSearched.
                                if(location.getAddress() == null || "".equals(location.getAddress())){
                                    //逆地理编码获取地址
                                    latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                                    getAddress(latLonPoint);
                                }else{
                                    // Calls setLocation(longitude, latitude, address, '0', GPS
                                    // status text). For example, 116.4, 39.9, address X and GPS OK
                                    // give
                                    // "javascript:setLocation('116.4','39.9','X','0','GPS状态正常')".
                                    StringBuffer sb = new StringBuffer();
                                    sb = sb.append("javascript:setLocation('").append(location.getLongitude()).append("','")
                                            .append(location.getLatitude()).append("','")
                                            .append(location.getAddress()).append("','").append("0'")
                                            .append(",'").append(getGPSStatusString(location.getLocationQualityReport().getGPSStatus()))
                                            .append("')");

                                    mWebView.loadUrl(sb.toString());
                                }
                            } else {//错误信息返回
                                // On a non-zero error code the page gets empty coordinates and
                                // address, status '-1' and the library's error detail as the fifth
                                // argument.
                                StringBuffer sb = new StringBuffer();
                                sb = sb.append("javascript:setLocation('").append("','")
                                        .append("','")
                                        .append("','").append("-1'")
                                        .append(",'").append(location.getLocationDetail())
                                        .append("')");

                                mWebView.loadUrl(sb.toString());
                            }
                        }else{//如果location为null,返回错误信息
                            // A null fix gets the same '-1' shape with a fixed failure message.
                            mWebView.loadUrl("javascript:setLocation('','','','-1','定位失败，location is null')");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * 初始化定位
     */
    private void initLocation() {
        // A previous client is stopped and destroyed before the new one is built. The listener and
        // the geocoder callback are both wired to this activity.
        destroyLocation();
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Options: high-accuracy mode, address included, continuous fixes every 20000 ms, 30000 ms
        // network timeout, Wi-Fi scanning and cached locations allowed. setLocationProtocol is
        // static and applies to every client.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否优先返回GPS定位结果
        mOption.setGpsFirst(false);
        // 设置网络请求超时时间
        mOption.setHttpTimeOut(30000);
        // 设置定位间隔,单位毫秒
        mOption.setInterval(20000);
        // 设置是否需要显示地址信息
        mOption.setNeedAddress(true);
        // 设置是否只定位一次
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        // 设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //关闭方向传感器
        mOption.setSensorEnable(false);
        //设置是否允许扫描WIFI
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        // 设置定位结果的语言为默认
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    // 定位开始
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止gps定位
     */
    private void stopGPSLocation() {
        // The null check lets stopLocation be called from the page before any getLocation.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     *
     */
    private void destroyLocation() {
        // After stopping and releasing, both fields are nulled so initLocation builds fresh ones;
        // a second call does nothing.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            stopGPSLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 逆地理编码获取地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Asks for the address within a radius of 200 around the point, in AMAP coordinates; the
        // reply arrives asynchronously in onRegeocodeSearched. geocoderSearch must already exist,
        // so getLocation has to have run.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 响应逆地理编码
     */
    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int rCode) {
        // The reply is built on the UI thread from the latLonPoint field. A formatted address
        // gives status '0' and an empty fifth argument. A missing address or a failed rCode gives
        // an empty address, status '-1' and rCode as the fifth argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (result != null && result.getRegeocodeAddress() != null
                                && result.getRegeocodeAddress().getFormatAddress() != null) {
                            StringBuffer sb = new StringBuffer();
                            sb = sb.append("javascript:setLocation('").append(latLonPoint.getLongitude()).append("','")
                                    .append(latLonPoint.getLatitude()).append("','")
                                    .append(result.getRegeocodeAddress().getFormatAddress()).append("','").append("0'")
                                    .append(",'").append("")
                                    .append("')");

                            mWebView.loadUrl(sb.toString());
                        }else{//错误信息返回
                            Log.d("解析失败",String.valueOf(rCode));
                            StringBuffer sb = new StringBuffer();
                            sb = sb.append("javascript:setLocation('").append(latLonPoint.getLongitude()).append("','")
                                    .append(latLonPoint.getLatitude()).append("','")
                                    .append("").append("','").append("-1'")
                                    .append(",'").append(rCode)
                                    .append("')");

                            mWebView.loadUrl(sb.toString());
                        }
                    }else{//错误信息返回
                        Log.d("解析失败",String.valueOf(rCode));
                        StringBuffer sb = new StringBuffer();
                        sb = sb.append("javascript:setLocation('").append(latLonPoint.getLongitude()).append("','")
                                .append(latLonPoint.getLatitude()).append("','")
                                .append("").append("','").append("-1'")
                                .append(",'").append(rCode)
                                .append("')");

                        mWebView.loadUrl(sb.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 水印相机
     */
    @SuppressLint("ObsoleteSdkInt")
    public void takePhoto(String date, String time, String empName, String location, String longitude, String latitude, String id, String deviceToken, String uploadUrl) {

        // Passes the parsed fields, the service URL and a camera-availability flag to
        // WaterCameraActivity. cameraIsCanUse opens the camera briefly, so it runs before the new
        // activity takes the camera.
        Intent intent = new Intent(HcmWebViewForNormal.this, WaterCameraActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("time", time);
        intent.putExtra("empName", empName);
        intent.putExtra("location", location);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("id", id);
        intent.putExtra("deviceToken", deviceToken);
        intent.putExtra("uploadUrl", uploadUrl);
        intent.putExtra("flag", cameraIsCanUse());
        startActivityForResult(intent,11);
    }

    /**
     * 水印相机
     */
    @SuppressLint("ObsoleteSdkInt")
    public void takeWaterPhoto(String date, String time, String empName, String location, String longitude, String latitude, String id, String deviceToken, String uploadUrl) {

        // Same extras as takePhoto, but under request 14 so onActivityResult sends back a file id
        // instead of a status.
        Intent intent = new Intent(HcmWebViewForNormal.this, TakeWaterCameraActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("time", time);
        intent.putExtra("empName", empName);
        intent.putExtra("location", location);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("id", id);
        intent.putExtra("deviceToken", deviceToken);
        intent.putExtra("uploadUrl", uploadUrl);
        intent.putExtra("flag", cameraIsCanUse());
        startActivityForResult(intent,14);
    }

    /**
     * 页面返回回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked by its own if: 11 reports success as '1' or '0', 14 reports
        // the fileId or an empty string, 1111 answers the file chooser, and the location settings
        // code checks the providers again.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 11){//水印相机
            if (resultCode == RESULT_OK) {//拍照成功
                try {
                    mWebView.loadUrl("javascript:getReturnStatus('1')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{//拍照失败
                mWebView.loadUrl("javascript:getReturnStatus('0')");
            }
        }
        if(requestCode == 14){//水印相机
            if (resultCode == RESULT_OK) {//拍照成功
                try {
                    // On RESULT_OK with null data the lookup throws, the catch logs it, and the
                    // page gets no reply.
                    String fileId = data.getStringExtra("fileId");
                    mWebView.loadUrl("javascript:getReturnFileId('" + fileId + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{//拍照失败
                mWebView.loadUrl("javascript:getReturnFileId('')");
            }
        }
        if (requestCode == 1111){
            // The early return applies only inside the 1111 branch, when no file chooser callback
            // is waiting.
            if (null == uploadFile && null == uploadFiles){
                return;
            }
            // 多个Uri的文件选择回调
            if (uploadFiles != null){
                Uri result;
                // A cancelled or empty result sends null, which tells the WebView nothing was
                // chosen; otherwise the single chosen URI is wrapped in a one-element array.
                if (data == null || resultCode != RESULT_OK) {
                    result = null;
                } else {
                    result = data.getData();
                }
                uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});

                uploadFiles = null;
            }

            // 单个Uri的文件选择回调
            if (uploadFile != null){
                Uri uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                uploadFile.onReceiveValue(uri);

                uploadFile = null;
            }
        }
        //定位设置返回回调
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // While no provider is on, the settings screen reopens each time the user comes back,
            // so the user cannot leave it until network or GPS location is enabled.
            if (!isLocationEnable(this)) {
                setLocationService();
            }
        }
    }

    /**
     * 判断相机是否可用
     */
    public boolean cameraIsCanUse() {
        // Opens the default camera and writes its parameters back; any exception means the camera
        // is not usable. Camera.open() returns null when there is no back camera, so getParameters
        // throws and the result is false.
        boolean isCanUse = true;
        @SuppressWarnings("deprecation")
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        // The camera is always released after the check so the camera activity can open it; a
        // failed release still returns the result found so far.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isCanUse;
            }
        }
        return isCanUse;
    }

    /**
     * 默认的打开文件的intent
     */
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera, camcorder and sound
        // recorder where available.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // The file picker intent becomes EXTRA_INTENT, the main choice of the chooser, and the
        // camera capture intent is offered as an extra initial choice.
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        Intent chooser = createChooserIntent(createCameraIntent());

        chooser.putExtra(Intent.EXTRA_INTENT, i);

        return chooser;
    }

    /**
     * 创建打开文件的和拍照的intent
     */
    private Intent createChooserIntent(Intent... intents) {
        // Wraps the given intents as the chooser's initial options, titled "选择文件".
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");
        return chooser;
    }

    /**
     * 创建打开拍照的intent
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent();

        // Creates DCIM/browser-photos if needed and points the capture output at a file named by
        // the current time in milliseconds, for example 1234567890123.jpg.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));

        return cameraIntent;
    }

    /**
     * Returns the installed versionName, or "" when the package lookup fails; the update check
     * then skips its comparison.
     */
    public static String getVersion(Context context)// 获取版本号
    {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts an empty form to the getAndroidVersion.do endpoint in the background and returns the
     * body, or null; onPostExecute compares the server version with the installed one.
     */
    private class FeedGetVersionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {// 后台处理
            SharedPreferences sPreferences = SharedPreferencesUtils.getInstance(HcmWebViewForNormal.this, "setService", 13);
            String ip = sPreferences.getString("address", NeuStringPostRequest.HTTPUTL);
            String port = sPreferences.getString("port", NeuStringPostRequest.PORT);
            String safePort = sPreferences.getString("safe", NeuStringPostRequest.PORT);
            String project = sPreferences.getString("path", NeuStringPostRequest.PATH);
            safeBtnIsChecked = sPreferences.getBoolean("ischecked", false);

            // 接口地址
            String url;

            String serviceUrl = null;
            // Unlike the camera URLs, the https branch appends the safe port without checking it
            // for emptiness; the http branch drops an empty port.
            if (safeBtnIsChecked) {
                serviceUrl = "https://" + ip + ":" + safePort;
            } else {
                serviceUrl = "http://" + ip;
                if (!"".equals(port)) {
                    serviceUrl = serviceUrl + ":" + port;
                }
            }
            if(!"".equals(project)){
                serviceUrl = serviceUrl + "/" + project;
            }
            url = serviceUrl + "/mobApp/getAndroidVersion.do";

            HttpPost post = new HttpPost(url);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            try {
                HttpClient httpClient = null;
                if (safeBtnIsChecked) {
                    // For https, both schemes are registered with the safe port as their default
                    // port. An empty or non-numeric safe port makes Integer.valueOf throw, the
                    // catch logs it, and null is returned.
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                            Integer.valueOf(safePort)));
                    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
                            Integer.valueOf(safePort)));
                    HttpParams httpParams = new DefaultHttpClient().getParams();
                    ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams,
                            schemeRegistry);
                    httpClient = new DefaultHttpClient(connectionManager, httpParams);
                } else {
                    httpClient = new DefaultHttpClient();
                }
                post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
                post.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                HttpResponse httpResponse = httpClient.execute(post);
                // Only status 200 returns the body; any other status or exception returns null,
                // and onPostExecute then does nothing.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 200正常
                    return EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {// 更新UI、后台处理完调用
            if (result != null) {
                try {
                    String version = "";
                    String description = "";
                    final String url;

                    // Expects JSON of the form {"data":{"version","description","url"}}; a missing
                    // key throws and is logged, so no dialog appears.
                    JSONObject jo = new JSONObject(result);
                    JSONObject data = jo.getJSONObject("data");
                    version = data.getString("version");
                    description = data.getString("description");
                    url = data.getString("url");

                    if (!"".equals(getVersion(mInstance))) {
                        // Versions are compared as plain strings, so any difference prompts. For
                        // example, installed "2.1.0" against server "2.1.1" shows the dialog. "是"
                        // opens the download URL and "否" does not, but both then call onDestroy
                        // and end the process with System.exit(0).
                        if (!getVersion(mInstance).equals(version)) {
                            DialogHelper.Confirm(mInstance, "检查更新", description, "是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
                                            mInstance.startActivity(intent);
                                            HcmWebViewForNormal.this.onDestroy();
                                            System.exit(0);
                                        }
                                    },
                                    "否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            HcmWebViewForNormal.this.onDestroy();
                                            System.exit(0);
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A black frame that consumes every touch, so touches never reach views behind it.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Location counts as on when either the network or the GPS provider is enabled.
        if (networkProvider || gpsProvider) return true;
        return false;
    }


    /**
     * 跳转GPS设置
     */
    private void setLocationService() {
        // Opened for a result so the REQUEST_CODE_LOCATION_SETTINGS branch in onActivityResult can
        // check again when the user returns.
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void openGPSSettings() {
        // A bottom-anchored dialog whose single neutral button opens the location settings screen.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        alertDialog.setMessage("位置服务不可用，请进入“设置”检查。");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface buttonId, int selectId) {
                    setLocationService();
                }
            });
        alertDialog.show();
    }

    /**
     * 设置状态栏是否可见
     * @param show 是否显示状态栏
     */
    private void setStatusBarVisibility(boolean show) {
        // setFlags with FLAG_FULLSCREEN as the mask: show clears that flag and hide sets it, and
        // other window flags stay as they are.
        int flag = show ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 文件选择
     */
    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Request 1111 ties the chosen file back to the pending chooser callback in
        // onActivityResult.
        startActivityForResult(Intent.createChooser( i, "选择文件" ), 1111);
    }

    /**
     * 切换横竖屏
     *
     */
    private void fullScreen() {
        // 获取当前的屏幕方向，竖屏切横屏，否则切竖屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Turns the location quality report's GPS status into the Chinese text sent as the fifth
     * setLocation argument; an unknown code yields "".
     */
    private String getGPSStatusString(int gpsStatus){
        String desc = "";
        switch(gpsStatus){
            case AMapLocationQualityReport.GPS_STATUS_OK:
                desc = "GPS状态正常";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER:
                desc = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case AMapLocationQualityReport.GPS_STATUS_OFF:
                desc = "手机GPS关闭，建议开启GPS，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_MODE_SAVING:
                desc = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION:
                desc = "应用没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return desc;
    }
}

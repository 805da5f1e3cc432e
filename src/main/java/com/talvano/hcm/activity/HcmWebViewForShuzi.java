/*
 * Hosts a web page in a bridged WebView and gives its scripts native features: photo, file and PDF
 * pickers with multipart upload, AMap location with reverse geocoding, watermark camera screens,
 * WeChat sharing and mini-program launch, image saving, badges and device queries. Page script
 * reaches the activity through three bridge objects. Calls that touch views become Message codes
 * for the main-thread handler at the bottom. Results go back either through a CompletionHandler or
 * by loading javascript: URLs such as setLocation or getReturnStatus. Upload targets live in
 * shared fields that a bridge call sets before its picker opens and the upload reads when the
 * picker returns, and on start an AsyncTask checks the server's Android version and may end the
 * process.
 */
package com.talvano.hcm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.util.Base64;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.bean.DjyUploadFileBean;
import com.talvano.hcm.bean.DownloadFileBeanGongHui;
import com.talvano.hcm.bean.NavigationBarBean;
import com.talvano.hcm.bean.ShareBean;
import com.talvano.hcm.bean.ShuZiAppletBean;
import com.talvano.hcm.bean.ShuZiUploadFileBean;
import com.talvano.hcm.bean.ShuZiUploadPdfRest;
import com.talvano.hcm.bean.ShuZiUploadRest;
import com.talvano.hcm.bean.UploadFileBean;
import com.talvano.hcm.camera.TakeWaterCameraActivity;
import com.talvano.hcm.camera.WaterCameraActivity;

import com.talvano.hcm.manager.HCMBridgeModule;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.qrcode.QRScanActivity;
import com.talvano.hcm.shortcutbadger.ShortcutBadger;
import com.talvano.hcm.utils.DialogHelper;
import com.talvano.hcm.utils.DownUtil;
import com.talvano.hcm.utils.GsonUtil;
import com.talvano.hcm.utils.ImageSaveUtil;
import com.talvano.hcm.utils.LogUtils;
import com.talvano.hcm.utils.PermissionUtils;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.talvano.hcm.utils.StringToQRCode;
import com.talvano.hcm.utils.ToastUtils;
import com.talvano.hcm.utils.UploadUtil;
import com.talvano.hcm.utils.Util;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;
import com.talvano.hcm.view.CustomLayoutDialog;
import com.talvano.hcm.wtsoft.dialog.NetLoading;
import com.talvano.hcm.wtsoft.photopicker.dialog.PhotoPicker;
import com.talvano.hcm.wtsoft.photopicker.interfaces.PhotoPickerCallback;
import com.talvano.hcm.wtsoft.photopicker.model.Photo;
import com.talvano.hcm.wtsoft.photopicker.util.CompressUtils;
import com.talvano.hcm.wtsoft.photopicker.util.FileChooser;
import com.talvano.hcm.wtsoft.photopicker.util.FileChooserPdf;
import com.loading.dialog.AndroidLoadingDialog;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * The activity is itself the geocode listener and the click listener for the share dialog's
 * buttons, so reverse-geocode results arrive in onRegeocodeSearched and share taps arrive in
 * onClick.
 */
public class HcmWebViewForShuzi extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    private DWebView mWebView;
    private TextView mTitleText;
    private FrameLayout flVideoContainer;
    private RelativeLayout relativeLayout;
    private CustomLayoutDialog shareDialog;
    private AndroidLoadingDialog loadingDialog;
    private ImageView shareImage;
    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * Set by onShowCustomView while a video is fullscreen; onKeyDown calls it when the WebView is
     * hidden so Back leaves fullscreen. It stays null until a page first enters fullscreen.
     */
    WebChromeClient.CustomViewCallback mCallback;
    /**
     * Single-URI and multi-URI chooser callbacks. onShowFileChooser fills uploadFiles, and
     * onActivityResult for request 1111 delivers one value to whichever is set and then clears it,
     * because a WebView chooser callback must receive exactly one onReceiveValue.
     */
    private ValueCallback<Uri> uploadFile;
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private boolean safeBtnIsChecked = false;
    private Bitmap shareBitmap;
    private ValueCallback<Uri[]> uploadFiles;
    private ShareBean shareBean;
    /**
     * Most recently created instance; it is assigned only in onCreate and is never cleared. The
     * version task and the badge calls use it as their Context, so it refers to whichever copy of
     * this screen started last.
     */
    private static HcmWebViewForShuzi mInstance = null;
    public static HcmWebViewForShuzi Instance() {
        return mInstance;
    }
    /**
     * The value "1", sent by the page through returnButton, makes the title-bar back button step
     * back in WebView history. Any other value, including the initial null, returns to
     * MainNativeActivity and finishes this screen.
     */
    private String returnButtonFlag = null;
    private long firstTime = 0;
    /**
     * Request code for the system location settings screen. onActivityResult reopens that screen
     * with this code for as long as both the network and GPS providers stay off.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 567;
    /**
     * Starts as the URL from the launching intent. It is overwritten by each URL routed through
     * shouldOverrideUrlLoading, including weixin and alipays links that are handed to other apps.
     */
    private String weburl;
    /**
     * Upload target (URL and token) parsed from the page's arguments by each single-file picker
     * bridge call. uploadFileAndCallback and uploadFileAndCallbackPdf read it later, when the
     * picker returns, so a second picker call made before the first returns replaces the target
     * that the first upload will use.
     */
    private UploadFileBean uploadFileBean;
    private DjyUploadFileBean  djyUploadFileBean;
    /**
     * Upload target for the multi-photo chooseImage path; it also supplies the picker's maximum
     * count.
     */
    private ShuZiUploadFileBean szuploadFileBean;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private GeocodeSearch geocoderSearch;
    /**
     * Last fix from the location listener. onRegeocodeSearched reads it to build setLocation, so
     * it must be set before getAddress is called; the listener does this.
     */
    private LatLonPoint latLonPoint;
    private NavigationBarBean navigationBar;//导航栏设置

    private IWXAPI api;

    /**
     * Builds the screen in a fixed order: views and the loading dialog, WebView settings, chrome
     * client, download listener, bridges, then the first load with a Referer header and the page
     * client. The loading dialog shown here is dismissed only in onPageFinished. Setup ends by
     * starting the version check and building the share dialog, which must exist before a share()
     * bridge call reaches handler code 7.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_shuzi);
        mInstance = this;

        // Starts X5 core initialisation only when it has not already run, before any web content
        // is created.
        preinitX5WebCore();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        flVideoContainer = findViewById(R.id.flVideoContainer);
        //获取WebView组件
        mWebView = findViewById(R.id.hcmWebView);
        shareImage = findViewById(R.id.iv_share);
        TextView leftBtn = findViewById(R.id.leftButton);
        Button rightBtn = findViewById(R.id.rightButton);
        rightBtn.setVisibility(View.GONE);
        mTitleText = findViewById(R.id.titleText);
        relativeLayout = findViewById(R.id.relativeLayoutTitle);
        //启动进度条
        loadingDialog = new AndroidLoadingDialog().setOnTouchOutside(true);
        loadingDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        //字体库
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTHJW.TTF");
        //设置中文字体
        mTitleText.setTypeface(tf);
        //获取WebView设置。
        WebSettings webSettings = mWebView.getSettings();

        // DOM storage and database let page scripts keep data locally. LOAD_NO_CACHE below still
        // makes every page load come from the network rather than from the HTTP cache.
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Wide viewport with overview mode lays out pages wider than the screen at full width,
        // starting zoomed out to fit. Zoom is disabled and text zoom is fixed at 100 percent
        // further down, so system font scaling does not resize page text.
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        
        // JavaScript must be enabled for the three bridge objects added below to be callable at
        // all.
        webSettings.setJavaScriptEnabled(true);
        
        webSettings.setSupportZoom(false);
        
        // File and content access let loaded pages open file: and content: URLs.
        webSettings.setAllowFileAccess(true);
        
        webSettings.setAllowContentAccess(true);
        
        webSettings.setTextZoom(100);
        
        mWebView.setFocusableInTouchMode(true);// 触摸获取焦点
        
        webSettings.setDefaultTextEncodingName("utf-8");
        
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setFocusable(true);                                //使页面获取焦点
        mWebView.setClickable(true);
        mWebView.setHapticFeedbackEnabled(true);
        mWebView.requestFocus(View.FOCUS_DOWN);

        Intent intent = getIntent();
       
        // The caller must supply the url extra; it is logged and loaded as given. The name extra
        // is only an initial title, which onReceivedTitle and onPageFinished later replace.
        this.weburl = intent.getStringExtra("url");
        Log.d("地址", weburl);
        String name = intent.getStringExtra("name");
        mTitleText.setText(name);

        //权限申请
        PermissionUtils.checkSelfPermission(this, this);
        // Routes the page's requests for files, titles and fullscreen video to native views;
        // alerts fall through to the default handling.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
            
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the callback for onActivityResult and returns true to tell the WebView the
                // chooser will answer. The answer always comes back under request 1111.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
            
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    mTitleText.setText(title);
                }
            }
            
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // Enters fullscreen. fullScreen() flips the orientation, so portrait becomes
                // landscape; the WebView is hidden and the video view moves into flVideoContainer.
                // mCallback is saved so Back can end fullscreen, and onKeyDown detects this state
                // by the WebView's visibility being GONE.
                fullScreen();
                HcmWebViewForShuzi.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mWebView.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                mCallback = callback;
                flVideoContainer.setKeepScreenOn(true);
                super.onShowCustomView(view, callback);
            }
            // 视频播放退出全屏会调用的方法
            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView. fullScreen() flips the orientation back, so landscape
                // becomes portrait. The fullscreen flag and keep-screen-on are cleared, the
                // container is emptied and hidden, and the WebView is shown again.
                fullScreen();
                HcmWebViewForShuzi.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                flVideoContainer.setKeepScreenOn(false);
                mWebView.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();
                super.onHideCustomView();
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in-app: every download link goes to whichever activity
                // resolves ACTION_VIEW for its URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        //返回按鈕
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishing after starting MainNativeActivity removes this screen from the back
                // stack, so Back from the main screen does not return here.
                if ("1".equals(returnButtonFlag)) {
                    mWebView.goBack();
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(HcmWebViewForShuzi.this, MainNativeActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        });

        // 最终将使用以下调用将接口与 Html 关联起来
        mWebView.addJavascriptInterface(new JavaScriptinterface(this), "mobiledemo");
        // Three bridges share one WebView. JavaScriptinterface is reachable as window.mobiledemo
        // and HCMBridgeModule as JSBridgeModule. The DSBridge object is reached through DWebView's
        // own call mechanism under the default namespace, because null is passed as the namespace.
        mWebView.addJavascriptInterface(new HCMBridgeModule(this, mWebView),
                "JSBridgeModule");
        mWebView.addJavascriptObject(new DSBridge(), null);

        // From Lollipop on, a WebView does not accept third-party cookies unless told to, so this
        // opts this view in. Older versions skip the call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        // The first load carries a Referer header. shouldOverrideUrlLoading repeats the same
        // header on every later in-page navigation, because it reloads each URL itself.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://dc.example");
        mWebView.loadUrl(weburl, extraHeaders);
        //设置WEB视图
        mWebView.setWebViewClient(new WebViewClient() {

            //强制留在当前网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = url;
                    handler.sendMessage(msg);
                    return true;
                }else if (url.startsWith("mailto:")) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = url;
                    handler.sendMessage(msg);
                    return true;
                } else {
                    // An app scheme that no installed app handles throws
                    // ActivityNotFoundException. The exception is only printed, so the tap does
                    // nothing visible.
                    if(url.startsWith("weixin")||url.startsWith("alipays://")){
                        weburl = url;
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }else {
                        // Ordinary links stay in this WebView. Loading them through view.loadUrl,
                        // rather than returning false, is what lets the Referer header be
                        // attached.
                        weburl = url;
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", "https://dc.example");
                        view.loadUrl(url, extraHeaders);
                    }
                    return true;
                }
            }

            //证书校验失败时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request instead of proceeding, so a page with
                // an invalid certificate does not load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {//页面加载完成
                // onPageFinished fires for every page, including redirects and the error asset.
                // The loading dialog is shown only once, in onCreate, so the isAdded check makes
                // later pages skip the dismissal.
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }

                //使页面获取焦点
                mWebView.requestFocus();
                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);

                super.onPageFinished(view, url);
                // A non-empty document title replaces any title set earlier. On the error asset,
                // this overwrites the text set in onReceivedError if that page declares a title.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTitleText.setText(title);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {//页面开始加载
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { //页面接收资源错误
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows a fixed local error page. onKeyDown compares the current URL with this
                // same asset path, so the two strings must stay identical.
                mTitleText.setText("出错了");
                view.loadUrl("file:///android_asset/error/error.html");
            }
        });
        //自动获取焦点
        mWebView.requestFocus();
        //半透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        //比较版本号
        new FeedGetVersionTask().execute();
        super.onStart();
        initDialog();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back has three cases. While a fullscreen video hides the WebView, Back ends fullscreen
        // through mCallback and the event is not consumed. When there is history, Back steps back
        // unless the error asset is showing, in which case the screen is left. With no history,
        // the default back behaviour runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if(mWebView.getVisibility() == View.GONE){
                mCallback.onCustomViewHidden();
                return false;
            }
            if (mWebView.canGoBack()) {
                //判断当前是否是错误页面
                if(mWebView.getUrl().equals("file:///android_asset/error/error.html")){
                    onBackPressed();
                }else{
                    mWebView.goBack();
                }
                return true;
            } else {
                onBackPressed();
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the location client is torn down
        // after it. destroyLocation does nothing if getLocation was never called, because
        // locationClient is then still null.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
        destroyLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds the bottom-sheet share dialog once. Its cancel button and three share targets all
     * route to this activity's onClick, so onClick must handle each of these ids.
     */
    private void initDialog() {
        // 自定义对话框布局
        shareDialog = new CustomLayoutDialog(HcmWebViewForShuzi.this, R.style.DialogTheme,
                View.inflate(HcmWebViewForShuzi.this, R.layout.dialog_share, null));
        shareDialog.setWindowAnimations(R.style.dialog_translation_animations);  //添加动画
        // 控制对话框弹出位置
        shareDialog.setDialogGravity(Gravity.BOTTOM);
        // 设置宽度
        shareDialog.setDialogWidthMATCH_PARENT();

        // 添加点击监听器
        // 取消
        shareDialog.getLayoutView().findViewById(R.id.tvCancel).setOnClickListener(this);
        // 分享到QQ
        shareDialog.getLayoutView().findViewById(R.id.tvShareQQ).setOnClickListener(this);
        // 分享到微信
        shareDialog.getLayoutView().findViewById(R.id.ivShareWechat).setOnClickListener(this);
        // 分享到朋友圈
        shareDialog.getLayoutView().findViewById(R.id.tvShareWechatMoments).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Builds a WeChat webpage message from shareBean before checking which button was tapped,
        // so shareBean must already be set by the share() bridge call. All four share-dialog
        // buttons arrive here; the QQ button builds the message but sends nothing and leaves the
        // dialog open.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.title;
        // Descriptions longer than 50 characters are cut to their first 20 characters. A
        // 60-character text becomes 20 characters, while a 50-character text passes whole.
        if(shareBean.content.length()>50){
            msg.description = shareBean.content.substring(0,20);
        }else{
            msg.description = shareBean.content;
        }
        if(shareBitmap != null){
            // The cover is fetched on a background thread in share(). If it has not arrived when
            // the user taps, the message goes without a thumbnail; when present, it is scaled to
            // 120 by 150 pixels before conversion to bytes.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 120, 150, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        switch (v.getId()) {

            case R.id.tvShareQQ:
                break;

            case R.id.ivShareWechat://分享微信好友
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                shareDialog.cancel();
                break;

            case R.id.tvShareWechatMoments://分享微信朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                shareDialog.cancel();
                break;

            // Cancel goes through handler code 8 rather than cancelling directly. Both paths end
            // in shareDialog.cancel on the main thread.
            case R.id.tvCancel:
                Message message = new Message();
                message.what = 8;
                handler.sendMessage(message);
                break;

            default:
                break;
        }
    }

    /**
     * Fetches and decodes an image synchronously on the calling thread, so it must not be called
     * from the main thread; share() calls it from its own thread. Any failure yields null: a null
     * or malformed URL, a non-HTTP connection (the cast throws), a network error or an undecodable
     * body.
     */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // The server's Content-Length sets the buffer size. When the length is unknown,
            // getContentLength returns -1. The BufferedInputStream constructor throws for a size
            // of zero or less, which ends in the catch with a null result.
            BufferedInputStream bis = new BufferedInputStream(is, length);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Fills defaults before opening the ShareSDK sheet. Nothing happens without a shareBean. An
     * empty URL shows a toast and stops, a null cover gets a fixed image URL, and an empty title
     * gets a fixed text. The title is used both as the title and as the body text.
     */
    private void showShare(String platformToShare) {
        if(shareBean == null){
            return;
        }
        Log.d("分享", shareBean.toString());
        if(TextUtils.isEmpty(shareBean.url)){
            ToastUtils.show("分享失败，分享链接无效");
            return;
        }
        // Only null is replaced here, so an empty cover string survives to the check below and
        // falls back to the launcher icon.
        if(shareBean.cover == null){
            shareBean.cover = "https://assets.example/share-cover.jpg";
        }
        if(TextUtils.isEmpty(shareBean.title)){
            shareBean.title = "来自的分享";
        }

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(shareBean.title);
        // titleUrl 跳转链接
        oks.setTitleUrl(shareBean.url);
        // text是分享文本
        oks.setText(shareBean.title);
        // 分享链接
        oks.setUrl(shareBean.url);
        if (TextUtils.isEmpty(shareBean.cover)) {
            oks.setImageData(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher));
        } else {
            oks.setImageUrl(shareBean.cover);
        }
        // 设置分享到哪个社交平台
        oks.setPlatform(platformToShare);
        oks.show(HcmWebViewForShuzi.this);

    }

    /**
     * Decodes standard Base64 into a Bitmap. A data: URL prefix is not stripped, so the input must
     * be bare Base64. Malformed Base64 makes Base64.decode throw IllegalArgumentException, and
     * bytes that are not an image make decodeByteArray return null.
     */
    public Bitmap base64ToPicture(String baseVal) {
        byte[] bitmapArray = Base64.decode(baseVal, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * Uploads one file as multipart field "file" to uploadFileBean.uploadUrl, with the
     * x-access-token header, and answers the page with {"fileJson": server body or null}. A file
     * over 20 MB only shows a toast. A missing uploadFileBean or URL shows nothing. In either case
     * the page's callback is not completed.
     */
    private void uploadFileAndCallback(final File file, final CompletionHandler<String> handler) {
        if (file != null || handler != null) {
            // Size is measured in megabytes, so a 20.4 MB file is rejected while exactly 20 MB
            // passes.
            if(file != null && CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)>20){
                ToastUtils.show("文件不能超过20MB");
                return;
            }
            if (handler != null) {
                JSONObject result = new JSONObject();
                // A cancelled picker reaches here with a null file and gets {"fileJson":null}
                // straight away, without any network call.
                if (file == null) {
                    result.put("fileJson", null);
                    handler.complete(JSON.toJSONString(result));
                } else {
                    if (uploadFileBean != null) {
                        String url = uploadFileBean.uploadUrl;
                        if (!TextUtils.isEmpty(url)) {
                            NetLoading.getInstance().show(this, "正在上传");
                            RequestParams params = new RequestParams(uploadFileBean.uploadUrl);
                            params.addHeader("x-access-token", uploadFileBean.token);
                            Map<String, File> fileMap = new HashMap<>();
                            fileMap.put("file", file);
                            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                                // 设置文件
                                params.addBodyParameter(entry.getKey(), entry.getValue().getAbsoluteFile());
                            }
                            params.setConnectTimeout(15000);
                            // Above 10 MB, the read timeout scales with size. The size is
                            // truncated to whole megabytes before multiplying, so 15.7 MB gives 15
                            // × 5000 = 75000 ms. Files of 10 MB or less get a flat 40000 ms, and
                            // connecting is limited to 15000 ms.
                            if(CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)>10){
                                params.setReadTimeout((int)CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)*5000); //5秒每M
                            }else{
                                params.setReadTimeout(40000);
                            }
                            params.setMultipart(true);
                            // Success, error and cancel each complete the handler once and hide
                            // the spinner shown before the post. Once the request has started, the
                            // page therefore receives exactly one reply.
                            x.http().post(params, new Callback.CacheCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    result.put("fileJson", response);
                                    Log.d("调用原生方法1+上传结果数据1", JSON.toJSONString(result));
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onFinished() {
                                }

                                //缓存
                                @Override
                                public boolean onCache(String result) {
                                    //true: 信任缓存数据, 不在发起网络请求; false不信任缓存数据.
                                    return false;
                                }
                            });

                        }
                    }
                }
            }
        }
    }


    /**
     * Same checks and request as uploadFileAndCallback, but a successful reply is parsed into
     * ShuZiUploadPdfRest and enriched before returning. The page receives that object as JSON
     * instead of the fileJson wrapper. Errors and cancellation still send {"fileJson":null}, so
     * the page must accept both shapes.
     */
    private void uploadFileAndCallbackPdf(final File file, final CompletionHandler<String> handler) {
        if (file != null || handler != null) {
            if(file != null && CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)>20){
                ToastUtils.show("文件不能超过20MB");
                return;
            }
            if (handler != null) {
                JSONObject result = new JSONObject();
                if (file == null) {
                    result.put("fileJson", null);
                    handler.complete(JSON.toJSONString(result));
                } else {
                    if (uploadFileBean != null) {
                        String url = uploadFileBean.uploadUrl;
                        if (!TextUtils.isEmpty(url)) {
                            NetLoading.getInstance().show(this, "正在上传");
                            RequestParams params = new RequestParams(uploadFileBean.uploadUrl);
                            params.addHeader("x-access-token", uploadFileBean.token);
                            Map<String, File> fileMap = new HashMap<>();
                            fileMap.put("file", file);
                            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                                // 设置文件
                                params.addBodyParameter(entry.getKey(), entry.getValue().getAbsoluteFile());
                            }
                            params.setConnectTimeout(15000);
                            if(CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)>10){
                                params.setReadTimeout((int)CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)*5000); //5秒每M
                            }else{
                                params.setReadTimeout(40000);
                            }
                            params.setMultipart(true);
                            x.http().post(params, new Callback.CacheCallback<String>() {
                                @Override
                                public void onSuccess(String str) {

                                    result.put("fileJson", str);
                                    Log.d("调用原生方法1+上传结果数据1", JSON.toJSONString(result));
                                    // The size added is the local file's size in megabytes, not a
                                    // server value. If the reply does not parse, or has no data
                                    // object, this code throws inside the callback before the
                                    // handler is completed.
                                    ShuZiUploadPdfRest shuZiUploadPdfRest = new Gson().fromJson(str, ShuZiUploadPdfRest.class);
                                    double fileSize = CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB);
                                    shuZiUploadPdfRest.getData().setFileSize(fileSize);
                                    // The file name is the last '/'-separated segment of the path;
                                    // for example "/sdcard/Download/report.pdf" gives
                                    // "report.pdf".
                                    String[] pathParts = file.getPath().split("/");
                                    String fileName = pathParts[pathParts.length-1];
                                    shuZiUploadPdfRest.getData().setFileName(fileName);
                                    Log.d("调用原生方法1+上传结果数据1", new Gson().toJson(shuZiUploadPdfRest));
                                    handler.complete(new Gson().toJson(shuZiUploadPdfRest));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onFinished() {
                                }

                                //缓存
                                @Override
                                public boolean onCache(String result) {
                                    //true: 信任缓存数据, 不在发起网络请求; false不信任缓存数据.
                                    return false;
                                }
                            });

                        }
                    }
                }
            }
        }
    }


    /**
     * Compresses every picked photo and starts one upload per photo to szuploadFileBean.uploadUrl,
     * so the uploads run concurrently. Each reply is parsed into a ShuZiUploadRest and collected
     * in restList. The page receives the whole list once, when the number of successes equals the
     * number of photos. Entries are added in the order responses arrive, which need not match the
     * pick order.
     */
    private void uploadFileAndCallbackShuzi(final List<Photo> photoList, final CompletionHandler<String> handler) {
        List<ShuZiUploadRest> restList = new ArrayList<>();
        for(int i=0;i<photoList.size();i++){
            File file = CompressUtils.compress(new File(photoList.get(i).getSourcePath()),this);
            ShuZiUploadRest shuZiUploadRest = new ShuZiUploadRest();
            if (file != null) {
                // A compressed photo over 20 MB ends the loop at once. Uploads already started
                // continue, but later photos are not sent. Since the final reply needs one success
                // per photo, no list is delivered in that case.
                if(CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)>20){
                    ToastUtils.show("文件不能超过20MB");
                    return;
                }
                if (handler != null) {
                    JSONObject result = new JSONObject();
                    if (file == null) {
                        result.put("fileJson", null);
                        handler.complete(JSON.toJSONString(result));
                    } else {
                        if (szuploadFileBean != null) {
                            String url = szuploadFileBean.uploadUrl;
                            if (!TextUtils.isEmpty(url)) {
                                NetLoading.getInstance().show(this, "正在上传");
                                RequestParams params = new RequestParams(szuploadFileBean.uploadUrl);
                                params.addHeader("x-access-token", szuploadFileBean.token);
                                Map<String, File> fileMap = new HashMap<>();
                                fileMap.put("file", file);
                                for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                                    // 设置文件
                                    params.addBodyParameter(entry.getKey(), entry.getValue().getAbsoluteFile());
                                }
                                params.setConnectTimeout(15000);
                                if(CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)>10){
                                    params.setReadTimeout((int)CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)*5000); //5秒每M
                                }else{
                                    params.setReadTimeout(40000);
                                }
                                params.setMultipart(true);
                                x.http().post(params, new Callback.CacheCallback<String>() {
                                    @Override
                                    public void onSuccess(String str) {

                                        result.put("fileJson", str);
                                        Log.d("调用原生方法1+上传结果数据1", JSON.toJSONString(result));

                                        ShuZiUploadRest shuZiUploadRest = new Gson().fromJson(str, ShuZiUploadRest.class);
                                        double fileSize = CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB);
                                        shuZiUploadRest.getData().setFileSize(fileSize);
                                        // Example with three photos: the first two successes only
                                        // grow restList. The third makes its size 3, and the list
                                        // is sent as a JSON array. The spinner is hidden after
                                        // every success, not only the last.
                                        restList.add(shuZiUploadRest);
                                        Log.d("调用原生方法1+上传结果数据1", restList.size()+"");
                                        // 全部上传完成后一次性回调
                                        if(restList.size()==photoList.size()){
                                            handler.complete(new Gson().toJson(restList));
                                        }
                                        NetLoading.getInstance().hide();
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        // One failed photo replies at once with {"fileJson":null}.
                                        // The collected list is then never sent, because successes
                                        // can no longer reach the photo count.
                                        result.put("fileJson", null);
                                        handler.complete(JSON.toJSONString(result));
                                        NetLoading.getInstance().hide();
                                    }

                                    @Override
                                    public void onCancelled(CancelledException cex) {
                                        result.put("fileJson", null);
                                        handler.complete(JSON.toJSONString(result));
                                        NetLoading.getInstance().hide();
                                    }

                                    @Override
                                    public void onFinished() {
                                    }

                                    //缓存
                                    @Override
                                    public boolean onCache(String result) {
                                        //true: 信任缓存数据, 不在发起网络请求; false不信任缓存数据.
                                        return false;
                                    }
                                });

                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Variant for djyUploadFileBean that sends a Content-Type header instead of a token and
     * returns the fileJson wrapper. Unlike the other upload methods, a null file produces no reply
     * at all, because the outer check requires a file.
     */
    private void djyUploadFileAndCallback(final File file, final CompletionHandler<String> handler) {
        if (file != null) {
            if(CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)>20){
                ToastUtils.show("文件不能超过20MB");
                return;
            }
            if (handler != null) {
                JSONObject result = new JSONObject();
                if (file == null) {
                    result.put("fileJson", null);
                    handler.complete(JSON.toJSONString(result));
                } else {
                    if (djyUploadFileBean != null) {
                        String url = djyUploadFileBean.uploadUrl;
                        if (!TextUtils.isEmpty(url)) {
                            NetLoading.getInstance().show(this, "正在上传");
                            RequestParams params = new RequestParams(djyUploadFileBean.uploadUrl);
                            params.addHeader("Content-Type", "multipart/form-data");
                            Map<String, File> fileMap = new HashMap<>();
                            fileMap.put("file", file);
                            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                                // 设置文件
                                params.addBodyParameter(entry.getKey(), entry.getValue().getAbsoluteFile());
                            }
                            params.setConnectTimeout(15000);
                            if(CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)>10){
                                params.setReadTimeout((int)CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB)*5000); //5秒每M
                            }else{
                                params.setReadTimeout(40000);
                            }
                            params.setMultipart(true);
                            x.http().post(params, new Callback.CacheCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    result.put("fileJson", response);
                                    Log.d("上传结果数据", JSON.toJSONString(result));
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onFinished() {
                                }

                                //缓存
                                @Override
                                public boolean onCache(String result) {
                                    //true: 信任缓存数据, 不在发起网络请求; false不信任缓存数据.
                                    return false;
                                }
                            });

                        }
                    }
                }
            }
        }
    }


    /**
     * 用于打开手机浏览器的方法
     * @param context 调用该方法的activity实例
     * @param url     要跳转页面的地址
     */
    public void openBrowser(Context context, String url){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // The VIEW intent is wrapped in a browser chooser only when some activity resolves it.
        // Otherwise a toast asks the user to install a browser.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取APP code码
     */
    private void getAPPCode(String appId,final CompletionHandler<String> handler){
        // Requests a code for appId through Retrofit on the io scheduler and delivers the result
        // on the main thread. The stream is bound to this activity's lifecycle and shows a
        // progress bar. The page's handler is completed with the data only when
        // response.isSuccess() holds.
        IdeaApiService service = RetrofitHelper.getApiService();
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);

        service.getCode(map)
                .compose(this.<BasicResponse<String>>bindToLifecycle())
                .compose(ProgressUtils.<BasicResponse<String>>applyProgressBar(HcmWebViewForShuzi.this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<BasicResponse<String>>() {
            @Override
            public void onSuccess(BasicResponse<String> response) {
                if (response.isSuccess()) {
                    handler.complete(response.getData());
                }
            }
        });
    }

    /**
     * 初始化定位
     * */
    private void initLocation(final CompletionHandler<String> handler){
        // Replaces any previous client before building a new one, so repeated getLocation calls do
        // not leave two clients running. The listener answers the page's handler directly when
        // AMap already supplies an address. Otherwise it reverse-geocodes, and the answer reaches
        // the page through the setLocation script instead of the handler. Fixes with a non-zero
        // error code are ignored while updates continue.
        destroyLocation();
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //初始化定位参数
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (null != location) {
                    try{
                        //errCode等于0代表定位成功
                        LogUtils.d("经纬度"+location);
                        // Error code 0 means a fix, and the address check chooses the path. With
                        // an address, the handler gets the point serialised by fastjson, and
                        // updates are stopped right after.
                        if(location.getErrorCode() == 0){
                            if(location.getAddress() != null && !"".equals(location.getAddress()) ){
                                LogUtils.d("经纬度"+location.getLatitude()+location.getLongitude());
                                latLonPoint =  new LatLonPoint(location.getLatitude(),location.getLongitude());
                                handler.complete(JSON.toJSONString(latLonPoint));
                                stopGPSLocation();
                            }else {
                                // Without an address, the point is stored first, because
                                // onRegeocodeSearched reads latLonPoint to build its script.
                                // Updates are not stopped on this path, so each later fix without
                                // an address starts another geocode query.
                                latLonPoint =  new LatLonPoint(location.getLatitude(),location.getLongitude());
                                getAddress(latLonPoint);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        };
        locationClient.setLocationListener(locationListener);
        // The geocoder is created before getLocation calls startLocation, so no fix can reach
        // getAddress before geocoderSearch exists.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }


    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Continuous high-accuracy updates: one every 20000 ms with a 30000 ms network timeout.
        // Address lookup is requested, Wi-Fi scanning and cached fixes are allowed, and sensors
        // are off.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(20000);//设置定位间隔

        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // setLocationProtocol is static, so HTTP becomes the protocol for every AMap location
        // client in the process, not only for this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }

    /**
     * 开始定位
     */
    private void startLocation(){
        // Requires initLocation first: locationClient and locationOption are null before it runs
        // and again after destroyLocation.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

    }

    /**
     * 停止定位
     */
    private void stopGPSLocation(){
        // Does nothing when no client exists, so the page's stopLocation and destroyLocation can
        // call it in any state.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }


    /**
     * 销毁定位
     *
     */
    private void destroyLocation(){
        // Stops, releases and forgets the client. Clearing both fields means startLocation needs a
        // fresh initLocation before it can run again.
        if (null != locationClient) {
            // AMapLocationClient在当前Activity实例化，需在onDestroy中执行它的onDestroy
            stopGPSLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     *     根据经纬度获取地址或地点
     * @param latLonPoint
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        // Searches within 200 metres of the point in AMap coordinates. The result arrives
        // asynchronously in onRegeocodeSearched, which initLocation registered as the listener.
        geocoderSearch.getFromLocationAsyn(query);
    }
    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    /**
     * 逆地理编码查询回调
     */
    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int rCode) {
        // The work is posted to the main thread because WebView methods must run there. Success
        // sends setLocation(lng, lat, address, '0', ''); any failure sends setLocation(lng, lat,
        // '', '-1', code). For example, a fix at 120.15, 30.28 that fails with code N gives
        // javascript:setLocation('120.15','30.28','','-1','N').
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (result != null && result.getRegeocodeAddress() != null
                                && result.getRegeocodeAddress().getFormatAddress() != null) {
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append("javascript:setLocation('");
                            stringBuffer.append(latLonPoint.getLongitude());
                            stringBuffer.append("','");
                            stringBuffer.append(latLonPoint.getLatitude());
                            stringBuffer.append("','");
                            stringBuffer.append(result.getRegeocodeAddress().getFormatAddress());
                            stringBuffer.append("','0','");
                            stringBuffer.append("");
                            stringBuffer.append("')");

                            mWebView.loadUrl(stringBuffer.toString());
                        } else {
                            // A success code with an empty result is reported like a failure: an
                            // empty address, status -1, and the success code as the last argument.
                            Log.d("解析失败", String.valueOf(rCode));
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append("javascript:setLocation('");
                            stringBuffer.append(latLonPoint.getLongitude());
                            stringBuffer.append("','");
                            stringBuffer.append(latLonPoint.getLatitude());
                            stringBuffer.append("','");
                            stringBuffer.append("");
                            stringBuffer.append("','-1','");
                            stringBuffer.append(rCode);
                            stringBuffer.append("')");

                            mWebView.loadUrl(stringBuffer.toString());
                        }
                    } else {
                        Log.d("解析失败", String.valueOf(rCode));
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("javascript:setLocation('");
                        stringBuffer.append(latLonPoint.getLongitude());
                        stringBuffer.append("','");
                        stringBuffer.append(latLonPoint.getLatitude());
                        stringBuffer.append("','");
                        stringBuffer.append("");
                        stringBuffer.append("','-1','");
                        stringBuffer.append(rCode);
                        stringBuffer.append("')");

                        mWebView.loadUrl(stringBuffer.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    //摄像头page
    public void takePhoto(String date, String time, String empName, String location,String longitude,String latitude,String id,String deviceToken,String uploadUrl) {
        // Opens the print-type camera screen under request 11 with the page's fields, the upload
        // URL built by capturePhoto and whether the camera could be opened. onActivityResult turns
        // the outcome into getReturnStatus('1') or getReturnStatus('0').
        Intent intent = new Intent();
        intent.setClass(HcmWebViewForShuzi.this,WaterCameraActivity.class);
        intent.putExtra("date",date);
        intent.putExtra("time",time);
        intent.putExtra("empName",empName);
        intent.putExtra("location",location);
        intent.putExtra("longitude",longitude);
        intent.putExtra("latitude",latitude);
        intent.putExtra("id",id);
        intent.putExtra("deviceToken",deviceToken);
        intent.putExtra("uploadUrl",uploadUrl);
        intent.putExtra("flag",cameraIsCanUse());
        startActivityForResult(intent, 11);
    }
    public void takeWaterPhoto(String date, String time, String empName, String location,String longitude,String latitude,String id,String deviceToken,String uploadUrl) {
        // Same extras for TakeWaterCameraActivity under request 14. Its result carries a fileId
        // extra, which onActivityResult passes to getReturnFileId. cameraIsCanUse opens and
        // releases the camera before the new screen starts.
        Intent intent = new Intent();
        intent.setClass(HcmWebViewForShuzi.this, TakeWaterCameraActivity.class);
        intent.putExtra("date",date);
        intent.putExtra("time",time);
        intent.putExtra("empName",empName);
        intent.putExtra("location",location);
        intent.putExtra("longitude",longitude);
        intent.putExtra("latitude",latitude);
        intent.putExtra("id",id);
        intent.putExtra("deviceToken",deviceToken);
        intent.putExtra("uploadUrl",uploadUrl);
        intent.putExtra("flag",cameraIsCanUse());
        startActivityForResult(intent, 14);
    }

    /**
     * 相机相册挑选器返回数据
     * PhotoPicker.handleResult
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes first to the three picker helpers, whatever its request code. The
        // codes checked below are the ones this activity answers itself.
        super.onActivityResult(requestCode, resultCode, data);
        //处理返回数据
        PhotoPicker.handleResult(requestCode, resultCode, data);
        FileChooser.handleResult(this, requestCode, resultCode, data);
        FileChooserPdf.handleResult(this, requestCode, resultCode, data);
        // Request 11 comes from capturePhoto. RESULT_OK reports '1' to the page; any other result,
        // including backing out, reports '0'.
        if (requestCode == 11) {//相机拍照后返回打印类型
            if (resultCode == RESULT_OK) {
                try {
                    mWebView.loadUrl("javascript:getReturnStatus('1')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mWebView.loadUrl("javascript:getReturnStatus('0')");

            }

        }
        // Request 14 comes from takePicture. On success, the fileId extra is passed to the page; a
        // null intent throws inside the try and the page gets no call. Any other result sends an
        // empty id.
        if (requestCode == 14) {//相机拍照后返回水印类型
            if (resultCode == RESULT_OK) {
                try {
                    mWebView.loadUrl("javascript:getReturnFileId('" + data.getStringExtra("fileId") + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mWebView.loadUrl("javascript:getReturnFileId('')");
            }

        }

        // Request 1111 comes from onShowFileChooser. A cancelled or empty result delivers null,
        // which tells the WebView that no file was chosen. Both callbacks are cleared so the next
        // chooser request starts clean.
        if (requestCode == 1111) {
            if (uploadFile != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadFile.onReceiveValue(result);
                uploadFile = null;
            }

            if (uploadFiles != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
                uploadFiles = null;
            }


        }
        // 位置开关
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // Returning from settings with both providers still off reopens the settings screen
            // under the same code, so the screen keeps coming back until a provider is enabled.
            if (!isLocationEnable(this)) {
                setLocationService();
            }
        }
    }

    /**
     * 检测摄像头是否可用
     * @return true 可用,false 不可用
     */
    public boolean cameraIsCanUse() {
        // Probes the default camera by opening it and writing back its own parameters. Any
        // exception, including a null camera when none can be opened, gives false. The camera is
        // released whenever open succeeded.
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCanUse;
    }
    /**
     * Builds a chooser whose main intent is GET_CONTENT for any type, with the camera intent
     * offered as an extra initial choice.
     */
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }
    /**
     * Creates a chooser intent with the specified list of extra intents.
     */
    private Intent createChooserIntent(Intent... intents) {
        // EXTRA_INITIAL_INTENTS places the given intents ahead of the main list in the chooser.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");
        return chooser;
    }

    /**
     * 获取调用相机的Intent
     * */
    private Intent createCameraIntent() {
        // The output path is DCIM/browser-photos/<current millis>.jpg on shared storage. mkdirs
        // creates the folder on first use, and its return value is not checked.
        Intent cameraIntent = new Intent();
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }
    /**
     * 版本比较
     */
    private class FeedGetVersionTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on a worker thread. It reads the server settings saved under "setService", builds
         * the base URL and POSTs an empty form to /mobApp/getAndroidVersion.do. It returns the
         * body only for status 200; any other status or exception returns null, and the check is
         * skipped.
         */
        @Override
        protected String doInBackground(String... params) {
            SharedPreferences preferences = SharedPreferencesUtils.getInstance(HcmWebViewForShuzi.this, "setService", 13);
            String address = preferences.getString("address", NeuStringPostRequest.HTTPUTL);
            String port = preferences.getString("port", NeuStringPostRequest.PORT);
            String safePort = preferences.getString("safe", NeuStringPostRequest.PORT);
            String path = preferences.getString("path", NeuStringPostRequest.PATH);
            safeBtnIsChecked = preferences.getBoolean("ischecked", false);

            String baseurl = "";
            // 输入地址
            if(safeBtnIsChecked){
                baseurl += "https://" + address + ":" + safePort;
                if(!"".equals(path)){
                    baseurl += "/" + path;
                }
            }else{
                baseurl += "http://"+address;
                if(!"".equals(port)){
                    baseurl += ":" + port;
                }
                if(!"".equals(path)){
                    baseurl += "/" + path;
                }
            }

            String versionUrl = baseurl + "/mobApp/getAndroidVersion.do";
            HttpPost request = new HttpPost(
                    versionUrl);
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            // 创建消息实体
            HttpEntity entity = null;
            try {
                HttpClient client = null;
                // Secure mode registers both schemes on the safe port. An empty or non-numeric
                // safe port makes Integer.valueOf throw NumberFormatException, which the final
                // catch absorbs, so the task returns null.
                if(safeBtnIsChecked){
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Integer.valueOf(safePort)));
                    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), Integer.valueOf(safePort)));
                    HttpParams httpParams = new DefaultHttpClient().getParams();
                    ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                    client = new DefaultHttpClient(connManager, httpParams);
                }else{
                    client = new DefaultHttpClient();
                }
                entity = new UrlEncodedFormEntity(paramList, "utf-8");
                // 把消息实体放到request请求对象里
                request.setEntity(entity);
                // 设置字符集
                request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // 执行操作
                HttpResponse response = client.execute(request);
                // 获取状态行，如果成功,再获取数据
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 通过工具类获取json数据
                    return EntityUtils.toString(response
                            .getEntity());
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

        // result是doInBackground返回的返回值
        @Override
        protected void onPostExecute(String result) {
            // Expects {data:{version, description, url}}; a missing key throws JSONException and
            // nothing is shown. Any difference between the server version and the installed
            // versionName opens the dialog, whether the server version is higher or lower. An
            // empty local versionName skips the check.
            if (result != null) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    org.json.JSONObject data = jsonObject.getJSONObject("data");
                    final String version = data.getString("version");
                    String description = data.getString("description");
                    final String url = data.getString("url");
                    if (!"".equals(getVersion(mInstance)) && !getVersion(mInstance).equals(version)) {
                        DialogHelper.Confirm(mInstance, "检查更新", description, "是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri
                                        .parse(url));
                                // 通过此方法来启动activity
                                mInstance.startActivity(intent);

                                // Either button ends the process with System.exit(0) after calling
                                // onDestroy directly. The yes button first hands the url to an
                                // ACTION_VIEW activity.
                                HcmWebViewForShuzi.this.onDestroy();
                                System.exit(0);
                            }

                        }, "否", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HcmWebViewForShuzi.this.onDestroy();
                                System.exit(0);
                            }

                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取应用当前的版本名
     *
     * @param context 上下文
     * @return 版本名
     */
    public static String getVersion(Context context) {
        // Returns the installed versionName, or an empty string if the package lookup throws
        // NameNotFoundException.
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static final boolean isLocationEnable(Context context) {
        // True when either the network or the GPS provider is enabled; false only when both are
        // off.
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // 获取网络定位信息
        boolean isNetWork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // 获取GPS定位信息
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isNetWork && !isGps) {
            return false;
        } else {
            return true;
        }
    }

    private void setLocationService() {
        // Started for a result so that onActivityResult can check the providers again when the
        // user returns.
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void openGPSSettings() {
        // Bottom-aligned alert whose single neutral button leads to setLocationService.
        AlertDialog dialog=new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setMessage("位置服务不可用，请进入“设置”检查。");
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLocationService();
            }
        });
        dialog.show();
    }


    //全屏状态
    static class FullscreenHolder extends FrameLayout {

        /**
         * Black frame that returns true from onTouchEvent, so it consumes every touch and taps
         * never reach the views behind it.
         */
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    //设置状态栏是否可见
    private void setStatusBarVisibility(boolean visible) {
        // FLAG_FULLSCREEN is passed as the mask, so only that bit changes: visible=true clears it
        // with flag 0, and false sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    private void openFileChooseProcess() {
        // Generic any-type chooser under request 1111, which onActivityResult matches to answer
        // onShowFileChooser.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "选择文件"), 1111);
    }


    //预加载X5内核
    private void preinitX5WebCore() {
        // The isTbsCoreInited check skips initialisation when this screen opens again. Passing
        // null means no callback reports the result.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(this, null);
        }
    }

    /**
     * 屏幕方向改变
     */
    private void fullScreen() {
        // Toggles rather than forces the orientation: it reads the current orientation, so calling
        // it on entry and again on exit swaps portrait to landscape and back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //强制为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            //强制为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    /**
     * 判断gps状态
     */
    private String getGPSStatusString(int statusCode) {
        // Maps an AMap GPS quality status to a user message; any code not listed gives an empty
        // string.
        String str = "";
        switch (statusCode) {
            case AMapLocationQualityReport.GPS_STATUS_OK:
                str = "GPS状态正常";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER:
                str = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case AMapLocationQualityReport.GPS_STATUS_OFF:
                str = "手机GPS关闭，建议开启GPS，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_MODE_SAVING:
                str = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION:
                str = "应用没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return str;
    }

    /**
     * Methods that page script calls through DWebView. Bridge calls arrive off the main thread, so
     * view work is posted to the handler or to runOnUiThread. Asynchronous answers go back through
     * the CompletionHandler passed with each call.
     */
    class DSBridge {

        /** 分享到 微信 */
        @JavascriptInterface
        public void share(Object params){
            // Parses the share data, asks the handler to show the share dialog with code 7, and
            // starts a thread that fetches the cover image. The dialog can appear before the image
            // arrives, in which case onClick sends without a thumbnail. A share without a cover
            // passes null to getBitmap, which returns null.
            Gson gson = new Gson();
            shareBean = gson.fromJson(params.toString(),ShareBean.class);
            Message msg = new Message();
            msg.what = 7;
            handler.sendMessage(msg);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareBitmap = getBitmap(shareBean.cover);
                }
            }).start();

        }

        @JavascriptInterface
        public void downloadFile(Object params){
            // Both download bridges pass the url to openBrowser, so no file is downloaded inside
            // the app.
            DownloadFileBeanGongHui downloadFileBeanGongHui = GsonUtil.fromJson(params.toString(),DownloadFileBeanGongHui.class);
            openBrowser(HcmWebViewForShuzi.this,downloadFileBeanGongHui.url);
        }

        @JavascriptInterface
        public void figureDownloadFile(Object params){
            DownloadFileBeanGongHui downloadFileBeanGongHui = GsonUtil.fromJson(params.toString(),DownloadFileBeanGongHui.class);
            openBrowser(HcmWebViewForShuzi.this,downloadFileBeanGongHui.url);
        }
        
        @JavascriptInterface
        public void isShowNavigationBar(Object params){

            // Stores the navigation bar settings parsed from the page in navigationBar.
            navigationBar = GsonUtil.fromJson(params.toString(),NavigationBarBean.class);
            Message msg = new Message();
            msg.what = 3;

        }

   
        
        @JavascriptInterface
        public void photoChooserByBase64(Object params, final CompletionHandler<String> handler) {

            // Sets uploadFileBean from the page's JSON, then opens a single-photo picker. The
            // chosen photo is compressed before upload, and an empty pick answers
            // {"fileJson":null}. The page receives the server's upload reply.
            String paramString = params.toString();
            Log.d("调用原生方法1", "1111" + paramString);
            uploadFileBean = GsonUtil.fromJson(paramString, UploadFileBean.class);
            // Single choice, enter the selection interface directly
            PhotoPicker.get().size(1).callback(new PhotoPickerCallback() {
                @Override
                public void onPickerOver(final List<Photo> photo_list) {
                    Log.d("调用原生方法1", "上传");
                    if (photo_list == null || photo_list.size() == 0) {
                        uploadFileAndCallback(null, handler);
                    } else {
                        File file = new File(photo_list.get(0).getSourcePath());
                        file = CompressUtils.compress(file,HcmWebViewForShuzi.this);
                        uploadFileAndCallback(file, handler);
                    }

                }
            }).show(HcmWebViewForShuzi.this);
        }


        @JavascriptInterface
        public void getLocation(Object params, final CompletionHandler<String> handler){
            // initLocation must run before startLocation, because it creates the client that
            // startLocation uses. The params object is not read.
            LogUtils.d("getLocation2");
            initLocation(handler);
            startLocation();
        }

        @JavascriptInterface
        public void launchWXMiniProgram(Object params, final CompletionHandler<String> handler){
            String paramString = params.toString();
            // Opens a WeChat mini program by its original id. path is set only when the page
            // provides one, and miniprogramType is passed through unchanged. This call creates its
            // own API instance instead of using the api field.
            ShuZiAppletBean shuZiAppletBean = GsonUtil.fromJson(paramString,ShuZiAppletBean .class);
            IWXAPI api = WXAPIFactory.createWXAPI(HcmWebViewForShuzi.this, "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = shuZiAppletBean.userName; // 填小程序原始id
            if(shuZiAppletBean.path !=null){
                req.path = shuZiAppletBean.path;//拉起小程序页面的可带参路径
            }
            req.miniprogramType = shuZiAppletBean.miniprogramType;//可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }

        @JavascriptInterface
        public void chooseImage(Object params, final CompletionHandler<String> handler) {

            String paramString = params.toString();
            Log.d("chooseImage", "1111" + paramString);
            // Multi-photo upload. The page's maximum becomes the picker limit, so it must be a
            // decimal integer string, or parseInt throws before the picker opens. An empty pick
            // completes the handler with null, not with the fileJson wrapper.
            szuploadFileBean = GsonUtil.fromJson(paramString, ShuZiUploadFileBean.class);
            PhotoPicker.get().size(Integer.parseInt(szuploadFileBean.getMaximum())).callback(new PhotoPickerCallback() {
                @Override
                public void onPickerOver(final List<Photo> photo_list) {
                    Log.d("调用原生方法1", "上传");
                    if (photo_list == null || photo_list.size() == 0) {
                        handler.complete(null);
                    } else {
                        uploadFileAndCallbackShuzi(photo_list, handler);
                    }

                }
            }).show(HcmWebViewForShuzi.this);

        }

        @JavascriptInterface
        public void openFilePicker(Object params, final CompletionHandler<String> handler) {
            String paramString = params.toString();
            Log.d("chooseImage", "1111" + paramString);
            // Opens the PDF chooser and uploads the chosen file uncompressed through
            // uploadFileAndCallbackPdf. An empty path answers {"fileJson":null}. fileChooserPdf
            // below follows the same flow.
            uploadFileBean = GsonUtil.fromJson(paramString, UploadFileBean.class);

            FileChooserPdf.get().callback(new FileChooserPdf.Callback() {
                @Override
                public void onOver(String file_path) {
                    if (TextUtils.isEmpty(file_path)) {
                        uploadFileAndCallbackPdf(null, handler);
                    } else {
                        File file = new File(file_path);
                        uploadFileAndCallbackPdf(file, handler);

                    }
                }
            }).open(HcmWebViewForShuzi.this);
        }


        @JavascriptInterface
        public void openGallery(Object params, final CompletionHandler<String> handler) {

            String paramString = params.toString();
            Log.d("调用原生方法", "1111" + paramString);
            // Same flow as photoChooserByBase64: one photo, compressed, uploaded to
            // uploadFileBean's target, with an empty pick answering {"fileJson":null}.
            uploadFileBean = GsonUtil.fromJson(paramString, UploadFileBean.class);
            // Single choice, enter the selection interface directly
            PhotoPicker.get().size(1).callback(new PhotoPickerCallback() {
                @Override
                public void onPickerOver(final List<Photo> photo_list) {
                    Log.d("调用原生方法", "上传");
                    if (photo_list == null || photo_list.size() == 0) {
                        uploadFileAndCallback(null, handler);
                    } else {
                        File file = new File(photo_list.get(0).getSourcePath());
                        file = CompressUtils.compress(file,HcmWebViewForShuzi.this);
                        uploadFileAndCallback(file, handler);
                    }

                }
            }).show(HcmWebViewForShuzi.this);
        }




        //选择PDF文件
        @JavascriptInterface
        public void fileChooserPdf(Object params, final CompletionHandler<String> handler) {
            String paramString = params.toString();
            // uploadFileBean is set before the chooser opens, because the upload reads it only
            // when the chooser returns a path.
            uploadFileBean = GsonUtil.fromJson(paramString, UploadFileBean.class);

                FileChooserPdf.get().callback(new FileChooserPdf.Callback() {
                    @Override
                    public void onOver(String file_path) {
                        if(TextUtils.isEmpty(file_path)){
                            uploadFileAndCallbackPdf(null, handler);
                        }else {
                            File file = new File(file_path);
                            uploadFileAndCallbackPdf(file, handler);

                        }
                    }
                }).open(HcmWebViewForShuzi.this);
        }


        @JavascriptInterface
        public void fileChooserByBase64(Object params, final CompletionHandler<String> handler) {
            String paramString = params.toString();
            // General file chooser. Unlike the photo paths, the file is uploaded uncompressed,
            // still subject to the 20 MB limit.
            uploadFileBean = GsonUtil.fromJson(paramString, UploadFileBean.class);
            FileChooser.get().callback(new FileChooser.Callback() {
                @Override
                public void onOver(String file_path) {
                    if(TextUtils.isEmpty(file_path)){
                        uploadFileAndCallback(null, handler);
                    }else {
                        File file = new File(file_path);
                        uploadFileAndCallback(file, handler);

                    }
                }
            }).open(HcmWebViewForShuzi.this);
        }

        @JavascriptInterface
        public void openDocument(Object params, final CompletionHandler<String> handler) {

            String paramString = params.toString();
            Log.d("调用原生方法", "1111" + paramString);
            // Uses the photo picker rather than a document chooser, with the same single-photo,
            // compress-and-upload flow as openGallery.
            uploadFileBean = GsonUtil.fromJson(paramString, UploadFileBean.class);
            // Single choice, enter the selection interface directly
            PhotoPicker.get().size(1).callback(new PhotoPickerCallback() {
                @Override
                public void onPickerOver(final List<Photo> photo_list) {
                    Log.d("调用原生方法", "上传");
                    if (photo_list == null || photo_list.size() == 0) {
                        uploadFileAndCallback(null, handler);
                    } else {
                        File file = new File(photo_list.get(0).getSourcePath());
                        file = CompressUtils.compress(file,HcmWebViewForShuzi.this);
                        uploadFileAndCallback(file, handler);
                    }

                }
            }).show(HcmWebViewForShuzi.this);
        }


        @JavascriptInterface
        public void goBack() {           //返回事件
            Logger.e("goBack返回了");
            // Closes this screen directly without consulting the page's history.
            HcmWebViewForShuzi.this.finish();
        }

        @JavascriptInterface
        public void qrCodeTrainCloud(Object params, final CompletionHandler<String> handler) { //二维码扫描页面
            Logger.e("qrCodeTrain");
            String paramString = params.toString();
            // Opens QRScanNewActivity with the raw params string as the token extra, under request
            // 1023.
            Intent intent = new Intent(HcmWebViewForShuzi.this, QRScanNewActivity.class);
            intent.putExtra("token",paramString);
            startActivityForResult(intent, 1023);
        }


        @JavascriptInterface
        public void getCode(Object params, final CompletionHandler<String> handler) {          //获取APP code
            // The whole params string is used as the appId.
            String paramString = params.toString();
            Log.d("H5返回的appid",paramString);
            getAPPCode(paramString,handler);
        }

        @JavascriptInterface
        public void openWebViewDangwu(Object params) {          //打开党务百宝箱
            String paramString = params.toString();
            Log.d("党委地址",paramString);
            // 启动网页
            Intent intent = new Intent();
            // Starts HcmWebViewForDangwu with the params string as its url and canGoBack set. This
            // screen stays on the stack underneath.
            intent.setClass(HcmWebViewForShuzi.this, HcmWebViewForDangwu.class);
            intent.putExtra("url", paramString);
            intent.putExtra("canGoBack", true);
            startActivity(intent);
        }

        @JavascriptInterface
        public void saveQRCode(Object params, final CompletionHandler<String> handler) {
            // Saves a QR image for String.valueOf(params) into DangJianYun on external storage.
            // The file is named by the current time as a 14-digit yyyyMMddHHmmss stamp plus .png,
            // so two saves within the same second get the same name.
            String fileDir= Environment.getExternalStorageDirectory().getAbsolutePath() + "/DangJianYun";
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName=dateFormat.format(new Date()) + ".png";
            StringToQRCode.saveQRCode(String.valueOf(params), fileDir, fileName, new StringToQRCode.SaveCallback() {
                @Override
                public void callback(File file) {
                    // A null file from the saver means failure, and the page gets the message with
                    // an empty path; otherwise it gets the saved path. No reply is sent when the
                    // page passed no handler.
                    if (handler != null){
                        Map<String, String> resultMap = new HashMap<>();
                        if (file == null){
                            resultMap.put("msg", "保存失败");
                            resultMap.put("path", "");
                            ToastUtils.show("保存失败");
                        } else {
                            ToastUtils.show("保存成功");
                            resultMap.put("msg", "保存成功");
                            resultMap.put("path", file.getPath());
                        }
                        handler.complete(JSON.toJSONString(resultMap));
                    }
                }
            });
        }

        @JavascriptInterface
        public void saveImageToGallery(String params, final CompletionHandler<String> handler) {          //下载图片并保存到相册
            // Reads "url" from the JSON string. Glide's into() must run on the main thread, so the
            // load is posted there. The loading dialog closes on both success and failure, and the
            // image is saved as JPEG at quality 100.
            final String paramString = JSON.parseObject(params).getString("url");
            final AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
            dialog.show(getFragmentManager(), "AndroidLoadingDialog");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(HcmWebViewForShuzi.this)
                            .asBitmap()
                            .load(paramString)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    dialog.dismiss();
                                    ImageSaveUtil.saveAlbum(HcmWebViewForShuzi.this, resource, Bitmap.CompressFormat.JPEG, 100, true);
                                    Toast.makeText(HcmWebViewForShuzi.this,
                                            "图片已经保存至相册", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    dialog.dismiss();
                                    Toast.makeText(HcmWebViewForShuzi.this,
                                            "图片下载失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
        }

        @JavascriptInterface
        public void saveImageToPhotosAlbum(Object params) {          //保存图片到-保存到相册

            // The "url" field carries Base64 image data here, not a link. It is decoded and saved
            // synchronously as JPEG at quality 100, so the dialog shows and closes within this
            // call.
            String paramString = JSON.parseObject(params.toString()).getString("url");      //转Json数据
            Log.d("图片base64数据", paramString);
            AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
            dialog.show(getFragmentManager(), "AndroidLoadingDialog");
            ImageSaveUtil.saveAlbum(HcmWebViewForShuzi.this, base64ToPicture(paramString), Bitmap.CompressFormat.JPEG, 100, true);
            Toast.makeText(HcmWebViewForShuzi.this,
                    "图片已经保存至相册", Toast.LENGTH_SHORT).show();     //显示信息
            dialog.dismiss();
        }


        @JavascriptInterface
        public void saveImageBase64ToGallery(Object params) {          //保存图片到-保存到相册
            // Treats the whole params string as bare Base64 with no JSON wrapper, then decodes it
            // and saves it as JPEG at quality 100.
            String paramString = params.toString();
            Log.d("图片base64数据", paramString);
            AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
            dialog.show(getFragmentManager(), "AndroidLoadingDialog");
            ImageSaveUtil.saveAlbum(HcmWebViewForShuzi.this, base64ToPicture(paramString), Bitmap.CompressFormat.JPEG, 100, true);
            Toast.makeText(HcmWebViewForShuzi.this,
                    "图片已经保存至相册", Toast.LENGTH_SHORT).show();      //显示信息

        }
    }


    //JS调用android接口
    public class JavaScriptinterface {
        /**
         * Bridge reached as window.mobiledemo. Several methods pack values into one '@'-separated
         * string and read them by position, so a missing '@' throws and an extra one shifts the
         * fields. downUtil and uploadUtil hold the last transfer started.
         */
        Context mContext;
        DownUtil downUtil;
        UploadUtil uploadUtil;


        public JavaScriptinterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void goBack() {           //返回事件
            Logger.e("goBack返回了");
            HcmWebViewForShuzi.this.finish();
        }

        @JavascriptInterface
        public void qrCodeTrain(String token) { //二维码扫描页面
            Logger.e("qrCodeTrain");
            // Opens QRScanActivity, not the QRScanNewActivity that DSBridge uses, with the token
            // under request 1023.
            Intent intent = new Intent(HcmWebViewForShuzi.this, QRScanActivity.class);
            intent.putExtra("token",token);
            startActivityForResult(intent, 1023);
        }

        @JavascriptInterface
        //修改标题栏内容
        public void clickOnAndroid(int redcolor, int greencolor, int bluecolor, String title) {
            // Sends the title-bar colour to handler code 1. Each channel is expected in the range
            // 0–255, so (255, 0, 0) gives red.
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("redcolor", redcolor);
            bundle.putInt("greencolor", greencolor);
            bundle.putInt("bluecolor", bluecolor);
            //set title
            if ("".equals(title)) {
                // An empty title is replaced before being stored in the bundle; a null title is
                // kept as null.
                title = "通讯录";
            }
            bundle.putString("title", title);
            msg.setData(bundle);
            //set title color
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        //登出
        public void loginOutTime() {
            // Handler code 4 opens the login screen, then finishes every tracked activity that is
            // not a LoginActivity, including this one.
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        //判断返回按钮状态
        public void returnButton(String flag) {
            // Passes the flag to handler code 5, which stores it in returnButtonFlag on the main
            // thread; "1" switches the title back button to WebView history.
            Message msg = new Message();
            msg.obj = flag;
            msg.what = 5;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        //跳到设置页面
        public void touchSetButton() {
            Message msg = new Message();
            msg.what = 6;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void downLoad(String params) {
            // Expects "downloadUrl@filePath". Without an '@', the second index throws
            // ArrayIndexOutOfBoundsException back to the caller before any thread starts. The
            // download runs on a new thread, and failures are only printed.
            String downloadUrl = params.split("@")[0];
            String filePath = params.split("@")[1];
            downUtil = new DownUtil(downloadUrl, filePath, 3);
            new Thread() {
                @Override
                public void run() {
                    try {
                        downUtil.download();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();

        }

        @JavascriptInterface
        public void uploadFile(String params) {
            // Expects "filePath@uploadUrl", the reverse of downLoad's field order. The upload runs
            // on its own thread, and failures are only printed.
            String filePath = params.split("@")[0];
            String uploadUrl = params.split("@")[1];
            uploadUtil = new UploadUtil(filePath, uploadUrl);
            new Thread() {
                @Override
                public void run() {
                    try {
                        uploadUtil.uploadFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();

        }

        @JavascriptInterface
        public void capturePhoto(final String takePhotoParam) {          //拍照
            try {
                // Expects eight '@'-separated fields: date, time, name, location, longitude,
                // latitude, id and device token. With fewer fields, the code throws inside the try
                // and the camera never opens. The upload URL is built from the saved server
                // settings and passed to takePhoto.
                String takePhotodateString = takePhotoParam.split("@")[0];
                String takePhotoTimeString = takePhotoParam.split("@")[1];
                String empNameString = takePhotoParam.split("@")[2];
                String takePhotoLocationString = takePhotoParam.split("@")[3];
                String takePhotoLongitudeString = takePhotoParam.split("@")[4];//经度longitude
                String takePhotoLatitudeString = takePhotoParam.split("@")[5];//纬度latitude
                String idString = takePhotoParam.split("@")[6];
                String deviceTokenString = takePhotoParam.split("@")[7];
                SharedPreferences preferences = SharedPreferencesUtils.getInstance(HcmWebViewForShuzi.this, "setService", 13);
                String address = preferences.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = preferences.getString("port", NeuStringPostRequest.PORT);
                String path = preferences.getString("path", NeuStringPostRequest.PATH);
                String safe = preferences.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = preferences.getBoolean("ischecked", false);

                String baseurl = "";
                // 输入地址
                if(safeBtnIsChecked){
                    baseurl = "https://" + address;
                    if(!"".equals(safe)){
                        baseurl += ":" + safe;
                    }
                }else{
                    baseurl = "http://"+address;
                    if(!"".equals(port)){
                        baseurl += ":" + port;
                    }
                }
                if(!"".equals(path)){
                    baseurl += "/" + path;
                }

                String uploadUrl = baseurl + "/mobWebApp/restServiceConfigForApp.do";
                takePhoto(takePhotodateString, takePhotoTimeString, empNameString, takePhotoLocationString,takePhotoLongitudeString,takePhotoLatitudeString,idString,deviceTokenString,uploadUrl);//摄像头page

            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void takePicture(final String takePhotoParam) {          //拍水印照片
            try {
                // Same eight fields and URL rules as capturePhoto, but it opens
                // TakeWaterCameraActivity through takeWaterPhoto, whose result returns a file id
                // to the page.
                String takePhotodateString = takePhotoParam.split("@")[0];
                String takePhotoTimeString = takePhotoParam.split("@")[1];
                String empNameString = takePhotoParam.split("@")[2];
                String takePhotoLocationString = takePhotoParam.split("@")[3];
                String takePhotoLongitudeString = takePhotoParam.split("@")[4];//经度longitude
                String takePhotoLatitudeString = takePhotoParam.split("@")[5];//纬度latitude
                String idString = takePhotoParam.split("@")[6];
                String deviceTokenString = takePhotoParam.split("@")[7];

                SharedPreferences preferences = SharedPreferencesUtils.getInstance(HcmWebViewForShuzi.this, "setService", 13);
                String address = preferences.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = preferences.getString("port", NeuStringPostRequest.PORT);
                String path = preferences.getString("path", NeuStringPostRequest.PATH);
                String safe = preferences.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = preferences.getBoolean("ischecked", false);

                String baseurl = "";
                // 输入地址
                if(safeBtnIsChecked){
                    baseurl = "https://" + address;
                    if(!"".equals(safe)){
                        baseurl += ":" + safe;
                    }
                }else{
                    baseurl = "http://"+address;
                    if(!"".equals(port)){
                        baseurl += ":" + port;
                    }
                }
                if(!"".equals(path)){
                    baseurl += "/" + path;
                }

                String uploadUrl = baseurl + "/mobWebApp/restServiceConfigForApp.do";
                takeWaterPhoto(takePhotodateString, takePhotoTimeString, empNameString, takePhotoLocationString,takePhotoLongitudeString,takePhotoLatitudeString,idString,deviceTokenString,uploadUrl);//摄像头page


            }catch (Exception e){
                e.printStackTrace();
            }

        }



        @JavascriptInterface
        public String getGPSStatus() {          //获取gps状态

            // Combines three sources into one code. "3": GPS, network and cell location are all
            // unavailable. "2": the cell location is missing but at least one provider is on. "1":
            // a cell location exists but both providers are off. "0": a cell location exists and
            // at least one provider is on. A SecurityException from getCellLocation counts as no
            // cell location.
            final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            TelephonyManager telephonyManager = (TelephonyManager)HcmWebViewForShuzi.this.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = null;
            try {
                cellLocation = telephonyManager.getCellLocation();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // Order matters: the all-missing case must be tested before the cell-only case, or "3"
            // could never be returned.
            if (!gpsEnabled&&!networkEnabled&&cellLocation==null) {
                return "3";
            } else if(cellLocation==null){
                return "2";
            }else if(!gpsEnabled && !networkEnabled){
                return "1";
            }else{
                return "0";
            }

        }

        @JavascriptInterface
        public String getConnectedWifiMacAddress() {          //获取当前连接的wifi
            // Returns the connected access point's BSSID, or null when there is none; the initial
            // empty string is always replaced.
            String wifiMac = ""; //wifi mac地址
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if(info.getBSSID()!= null){
                wifiMac = info.getBSSID();//wifi mac地址
            }else{
                wifiMac = null;
            }
            return wifiMac;

        }


        @JavascriptInterface
        public void ifConnectedWifi() {          //获取是否开启wifi
            // A null BSSID is taken to mean there is no Wi-Fi connection. The dialog is built on
            // the main thread. Confirming only asks for Wi-Fi to be switched on; it does not
            // connect or report back to the page.
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String wifiMac = wifiManager.getConnectionInfo().getBSSID();
            if(wifiMac==null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(HcmWebViewForShuzi.this)
                                .setTitle("提示")
                                .setMessage("需要链接wifi打卡，确认开启wifi吗？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        wifiManager.setWifiEnabled(true);
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }

        }


        @JavascriptInterface
        public void setBadgeNumber(String badgeNumber) {             //设置桌面角标
            // Null or empty input does nothing. Any other text must be an integer, or parseInt
            // throws back to the page.
            if (badgeNumber != null && !badgeNumber.equals("")) {
                ShortcutBadger.applyCount(mInstance, Integer.parseInt(badgeNumber));
            }
        }

        @JavascriptInterface
        public void refreshBadgeNumber(String badgeNumber) {             //刷新桌面角标
            if (badgeNumber != null && !badgeNumber.equals("")) {
                ShortcutBadger.refreshCount(mInstance, Integer.parseInt(badgeNumber));
            }
        }


        @JavascriptInterface
        public String getDeviceId() {          //获取设备ID
            // Returns an empty string when reading the id throws SecurityException.
            String deviceId = "";
            final TelephonyManager manager = (TelephonyManager)HcmWebViewForShuzi.this.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = manager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            return deviceId;
        }


        @JavascriptInterface
        public void sendToWeixin(String text,String classify) {          //发送信息到微信

            // Sends plain text to WeChat through the api created in onCreate. classify "1" targets
            // a chat and any other value targets the moments timeline; a null classify throws
            // before anything is sent.
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if(classify.equals("1")){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }else{
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);

        }



        @JavascriptInterface
        public void getLocation() {          //获取经纬度
            // Only logs; the page's location requests are served by DSBridge.getLocation.
            LogUtils.d("getLocation1");
        }


        @JavascriptInterface
        public void stopLocation() {          //停止定位
            // Stops updates but keeps the client. A later DSBridge getLocation rebuilds the client
            // anyway.
            stopGPSLocation();
        }

        @JavascriptInterface
        public void photoChooserByBase64(Object params, final CompletionHandler<String> handler) {

            // Same single-photo, compress-and-upload flow as DSBridge.photoChooserByBase64,
            // without its logging.
            String paramString = params.toString();
            uploadFileBean = GsonUtil.fromJson(paramString, UploadFileBean.class);
            // Single choice, enter the selection interface directly
            PhotoPicker.get().size(1).callback(new PhotoPickerCallback() {
                @Override
                public void onPickerOver(final List<Photo> photo_list) {
                    if (photo_list == null || photo_list.size() == 0) {
                        uploadFileAndCallback(null, handler);
                    } else {
                        File file = new File(photo_list.get(0).getSourcePath());
                        file = CompressUtils.compress(file,HcmWebViewForShuzi.this);
                        uploadFileAndCallback(file, handler);
                    }

                }
            }).show(HcmWebViewForShuzi.this);
        }

    }

    /**
     * Created as a field while the activity is constructed on the main thread, so its messages are
     * handled there. Bridge methods post codes to it to change views and start activities from the
     * UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only the colour is applied. Bundle values default to 0, so a missing channel
                // contributes nothing.
                case 1:
                    Bundle bundle = msg.getData();

                    int redcolor = bundle.getInt("redcolor");
                    int greencolor = bundle.getInt("greencolor");
                    int bluecolor = bundle.getInt("bluecolor");
                    relativeLayout.setBackgroundColor(Color.rgb(redcolor, greencolor, bluecolor));
                    break;
                // ACTION_VIEW with a tel: URL opens the dialer with the number filled in rather
                // than placing the call.
                case 2:
                    //为触发的按钮打电话.
                    String telUrl = (String) msg.obj;
                    Intent callIntent = new Intent("android.intent.action.VIEW", Uri.parse(telUrl));
                    try {
                        startActivity(callIntent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }

                    break;
                // ACTION_SENDTO with the mailto: URL hands the address to an email app.
                case 3:
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    mailIntent.setData(Uri.parse((String)msg.obj));
                    startActivity(mailIntent);
                    break;
                //登出,跳到登陆界面
                case 4:
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(HcmWebViewForShuzi.this, LoginActivity.class);
                    startActivity(loginIntent);
                    // Finishes each activity in the application's activitys list that is not a
                    // LoginActivity, so the login screen started just above is left on its own.
                    for (Activity activity : HCMMainApplication.getInstance().activitys) {
                        if (!(activity instanceof LoginActivity)) {
                            activity.finish();
                        }
                    }
                    break;
                //判断返回按钮状态
                case 5:
                    returnButtonFlag = (String) msg.obj;
                    break;
                //跳到设置页面
                case 6:
                    Intent moreIntent = new Intent();
                    moreIntent.setClass(HcmWebViewForShuzi.this, MoreActivity.class);
                    startActivity(moreIntent);
                    break;
                // Shows the share dialog built in initDialog; codes 7 and 8 pair as show and
                // cancel.
                case 7:
                    shareDialog.show();
                    break;

                case 8:
                    shareDialog.cancel();
                    break;
                
                default:
                    break;
            }
        }
    };

}

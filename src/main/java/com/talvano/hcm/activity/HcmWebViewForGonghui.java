/*
 * Hosts a remote web page in a bridged WebView and gives the page's scripts native features
 * through three bridges: "mobiledemo" (JavaScriptinterface), "JSBridgeModule" (HCMBridgeModule)
 * and the unnamed DSBridge object. Bridge calls that touch the UI post numbered messages to the
 * handler, which runs them on the main thread. Calls that need another screen start it for a
 * result, and onActivityResult reports back by running page functions such as getReturnStatus or
 * getReturnFileId, or by completing a CompletionHandler. Fields carry state between steps: a
 * bridge call stores uploadFileBean or shareBean first, and the upload routine or share dialog
 * reads it later. Location requests run an AMap client whose listener, or the reverse-geocode
 * callback, pushes each fix into the page's setLocation function.
 */
package com.talvano.hcm.activity;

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
import com.talvano.hcm.bean.UploadFileBean;
import com.talvano.hcm.camera.TakeWaterCameraActivity;
import com.talvano.hcm.camera.WaterCameraActivity;
import org.apache.http.conn.ssl.SSLSocketFactory;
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
import com.loading.dialog.AndroidLoadingDialog;
import com.orhanobut.logger.Logger;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Implements the geocode listener so reverse-geocode results come back to onRegeocodeSearched, and
 * the click listener so the share dialog's buttons reach onClick.
 */
public class HcmWebViewForGonghui extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    private DWebView mWebView;
    /**
     * Set in onCreate to the newest instance; Instance(), the badge calls and the version dialog
     * read it, so with two instances open they all act on the later one.
     */
    private static HcmWebViewForGonghui mInstance;
    /**
     * Starts as the intent's "url" extra and is overwritten with each URL that
     * shouldOverrideUrlLoading intercepts, except tel: and mailto: links.
     */
    private String weburl;
    private GeocodeSearch geocoderSearch;
    private LatLonPoint latLonPoint;
    // http是否安全
    private boolean safeBtnIsChecked = false;
    /**
     * Pending single-file chooser callback; onActivityResult answers it for request 1111 and then
     * clears it, so it is answered at most once.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Multi-file chooser callback stored by onShowFileChooser and answered and cleared in
     * onActivityResult for request 1111.
     */
    private ValueCallback<Uri[]> uploadFiles;
    private RelativeLayout relativeLayout;
    /**
     * Set through handler case 5 from the page's returnButton call; only the value "1" makes the
     * title bar's back button step back in WebView history.
     */
    private String returnButtonFlag = null;
    private long firstTime = 0;
    /**
     * Written from the page's JSON by each picker bridge call just before the picker opens, and
     * read when the picker finishes; a second call made in between replaces the URL and token the
     * first upload will use.
     */
    private UploadFileBean uploadFileBean;
    private AndroidLoadingDialog loadingDialog;

    //H5自带标题
    private TextView mTitleText;

    // 右分享
    private ImageView shareImage;
    /**
     * Filled on a background thread by DSBridge.share; onClick adds a thumbnail only if the
     * download has already finished, otherwise the message is sent without one.
     */
    private Bitmap shareBitmap;
    private IWXAPI api;
    private CustomLayoutDialog shareDialog;
    /**
     * Parsed from the page's share call; onClick and showShare read its url, title, content and
     * cover.
     */
    private ShareBean shareBean;


    // 全屏视频
    private FrameLayout flVideoContainer;
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Stored by onShowCustomView; onKeyDown calls it when back is pressed during fullscreen video
     * so the WebView ends the custom view.
     */
    WebChromeClient.CustomViewCallback mCallback;
    private View customView;
    private FrameLayout fullscreenContainer;


    // 打开定位设置的请求码
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 567;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;

    // 导航栏
    private NavigationBarBean navigationBar;
    /**
     * Created without an explicit Looper, so it belongs to the thread that builds the activity,
     * the main thread. Bridge methods run on a WebView background thread and post here so that
     * views, dialogs and startActivity run on the UI thread. Codes: 1 title bar color, 2 open a
     * tel: link, 3 open a mailto: link, 4 log out, 5 set the back-button mode, 6 open
     * MoreActivity, 7 show the share dialog, 8 close it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    // The three channel values are put into the Bundle by clickOnAndroid;
                    // Color.rgb packs them into one opaque color, for example 255, 0, 0 gives
                    // 0xFFFF0000.
                    int redcolor = data.getInt("redcolor");
                    int greencolor = data.getInt("greencolor");
                    int bluecolor = data.getInt("bluecolor");
                    relativeLayout.setBackgroundColor(Color.rgb(redcolor, greencolor, bluecolor));
                    break;
                case 2:
                    //打电话
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg.obj));
                    try {
                        startActivity(intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    //发邮件
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with the mailto: URI asks only mail apps to handle it.
                    mailIntent.setData(Uri.parse((String) msg.obj));
                    startActivity(mailIntent);
                    break;

                case 4:
                    //推出之后回到登陆界面
                    Intent intentLogin = new Intent();
                    // LoginActivity is started before the loop, and the loop skips LoginActivity
                    // instances, so finishing every other tracked activity still leaves the login
                    // screen showing.
                    intentLogin.setClass(HcmWebViewForGonghui.this, LoginActivity.class);
                    startActivity(intentLogin);
                    List<Activity> activitys = HCMMainApplication.getInstance().activitys;
                    for (Activity activity : activitys) {
                        if (!(activity instanceof LoginActivity)) {
                            activity.finish();
                        }
                    }
                    break;

                case 5:
                    // Stores the flag that the left button checks on each tap.
                    returnButtonFlag = (String) msg.obj;
                    break;

                case 6:
                    Intent intentTimeSet = new Intent();
                    intentTimeSet.setClass(HcmWebViewForGonghui.this, MoreActivity.class);
                    startActivity(intentTimeSet);
                    break;

                case 7:
                    // shareDialog is created in initDialog at the end of onCreate, so a share
                    // message has to arrive after onCreate finishes.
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

    /**
     * Returns the newest instance recorded by onCreate, or null before any instance has been
     * created.
     */
    public static HcmWebViewForGonghui Instance() {
        return mInstance;
    }

    // 上传文件
    private DjyUploadFileBean djyUploadFileBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the steps in this order: views, WebView settings, clients and bridges, then the
        // page load, then the update check and the share dialog. The bridges are registered before
        // loadUrl so the first page can call them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_gonghui);
        mInstance = this;

        // X5 initialisation runs only when its core is not yet initialised, so creating the
        // activity again does not repeat it.
        preinitX5WebCore();

        // 微信分享
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        flVideoContainer = findViewById(R.id.flVideoContainer);
        mWebView = findViewById(R.id.hcmWebView);
        shareImage = findViewById(R.id.iv_share);
        TextView leftButton = findViewById(R.id.leftButton);
        Button rightButton = findViewById(R.id.rightButton);
        mTitleText = findViewById(R.id.titleText);
        rightButton.setVisibility(View.GONE);
        relativeLayout = findViewById(R.id.relativeLayoutTitle);
        // The loading dialog stays until onPageFinished dismisses it; tapping outside it also
        // closes it.
        loadingDialog = new AndroidLoadingDialog().setOnTouchOutside(true);
        loadingDialog.show(getFragmentManager(), "AndroidLoadingDialog");

        // 字体
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/FZLTHJW.TTF");
        mTitleText.setTypeface(typeFace);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        webSettings.setDatabaseEnabled(true);//开启数据库存储
        webSettings.setUseWideViewPort(true);//设置页面适合WebView，设为true
        // LOAD_NO_CACHE makes every load go to the network even though app cache and database
        // storage are enabled.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setDomStorageEnabled(true); // 启用或禁用DOM缓存
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // With multiple windows supported and scripts allowed to open windows, window.open calls
        // reach the chrome client, which does not override onCreateWindow.
        webSettings.setSupportMultipleWindows(true); // 支持多窗口
        webSettings.setJavaScriptEnabled(true); // 设置WebView是否支持javascript
        webSettings.setSupportZoom(false); // 设置WebView是否支持使用屏幕控件或手势进行缩放，默认是true，支持缩放.
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setAllowContentAccess(true);
        // A fixed text zoom of 100 keeps page text at the size the page sets, whatever the system
        // font scale is.
        webSettings.setTextZoom(100); // 设置WebView文字大小
        mWebView.setFocusableInTouchMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 设置滚动条的样式
        mWebView.setFocusable(true); // 设置view是否可以获取焦点
        mWebView.setClickable(true); // 设置view是否可点击
        mWebView.setHapticFeedbackEnabled(true); // 指定是否当view被点击时候是否给点反馈
        mWebView.requestFocus(View.FOCUS_DOWN); // 给焦点
        // 获取Intent
        Intent intent = getIntent();
        // The "url" and "name" extras come from the activity that started this one; "name" is only
        // a first title, replaced when the page reports its own.
        weburl = intent.getStringExtra("url");
        Log.d("地址", weburl);
        String titleStr = intent.getStringExtra("name");
        mTitleText.setText(titleStr);

        // Manifest权限
        PermissionUtils.checkSelfPermission(this, this);

        // 文件选择器
        mWebView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits the app to calling filePathCallback later;
                // onActivityResult does that for request 1111, with null on cancel, which WebView
                // needs before it can open another chooser.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);

                // Titles reported during loading replace the bar text; onPageFinished sets it
                // again from view.getTitle().
                if (null != title) {
                    mTitleText.setText(title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // fullScreen flips the orientation here and again in onHideCustomView; for
                // example, portrait turns to landscape when a video goes fullscreen and back to
                // portrait when it leaves.
                fullScreen();
                HcmWebViewForGonghui.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Hiding the WebView also marks fullscreen mode: onKeyDown treats a GONE WebView
                // as a video that back should close.
                mWebView.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                mCallback = callback;

                flVideoContainer.setKeepScreenOn(true);
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                fullScreen();
                HcmWebViewForGonghui.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                flVideoContainer.setKeepScreenOn(false);
                mWebView.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                // Removing the video view and showing the WebView again undoes each step of
                // onShowCustomView.
                flVideoContainer.removeAllViews();
                super.onHideCustomView();
            }
        });

        // 下载功能
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // 返回按钮
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With flag "1" back steps through WebView history; with any other flag, including
                // the initial null, it opens MainNativeActivity and finishes this screen.
                if ("1".equals(returnButtonFlag)) {
                    mWebView.goBack();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(HcmWebViewForGonghui.this, MainNativeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Three bridges share this WebView: "mobiledemo" gets JavaScriptinterface's
        // string-argument methods, "JSBridgeModule" gets HCMBridgeModule, and DSBridge is added
        // through the dsbridge API with no namespace, so its methods are called by their plain
        // names.
        mWebView.addJavascriptInterface(new JavaScriptinterface(HcmWebViewForGonghui.this), "mobiledemo");
        // H5 通信
        mWebView.addJavascriptInterface(new HCMBridgeModule(HcmWebViewForGonghui.this, mWebView), "JSBridgeModule");
        mWebView.addJavascriptObject(new DSBridge(), null);

        // 允许跨域cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        // The first load sends the same Referer header that shouldOverrideUrlLoading adds to each
        // later navigation.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://dc.example");
        mWebView.loadUrl(weburl, extraHeaders);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 如果是拨打电话
                if (url.startsWith("tel:")) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = url;
                    handler.sendMessage(msg);
                    return true;
                }
                // 如果是发邮件
                if (url.startsWith("mailto:")) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = url;
                    handler.sendMessage(msg);
                    return true;
                }

                // 如果是微信或支付宝
                if (url.startsWith("weixin") || url.startsWith("alipays://")) {
                    weburl = url;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                weburl = url;
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "https://dc.example");
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every page, so isAdded stops a dismiss on a dialog that
                // an earlier page already closed.
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                mWebView.requestFocus();
                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);
                super.onPageFinished(view, url);
                // A non-empty document title overrides the bar text; an empty one keeps the title
                // set before.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTitleText.setText(title);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The bundled error page replaces the failed one, and onKeyDown checks for this
                // URL so back leaves the screen instead of moving through history.
                mTitleText.setText("出错了");

                view.loadUrl("file:///android_asset/error/error.html");
            }
        });
        mWebView.requestFocus(); // 获取焦点
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // 检测更新
        new FeedGetVersionTask().execute();
        super.onStart();

        // The share dialog is built last, after the first page load has started.
        initDialog();
    }

    // 按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back-button presses are handled; any other key returns false and is not consumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // 全屏返回
            if (mWebView.getVisibility() == View.GONE) {
                // During fullscreen video the WebView is GONE, so back ends the video through the
                // stored callback instead of navigating.
                mCallback.onCustomViewHidden();
                return false;
            }
            if (mWebView.canGoBack()) {
                // When history exists but the current page is the bundled error page, back leaves
                // through onBackPressed; otherwise it steps back one page.
                if (mWebView.getUrl().equals("file:///android_asset/error/error.html")) {
                    onBackPressed();
                } else {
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
        // The WebView is destroyed before super.onDestroy, and the AMap client is stopped and
        // released afterwards.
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
     * Builds a bottom-aligned, full-width share dialog from dialog_share; its cancel, QQ, WeChat
     * and Moments buttons all send clicks to this activity's onClick.
     */
    private void initDialog() {
        shareDialog = new CustomLayoutDialog(this, R.style.DialogTheme, View.inflate(this, R.layout.dialog_share, null));
        shareDialog.setWindowAnimations(R.style.dialog_translation_animations);
        shareDialog.setDialogGravity(Gravity.BOTTOM);
        shareDialog.setDialogWidthMATCH_PARENT();
        shareDialog.getLayoutView().findViewById(R.id.tvCancel).setOnClickListener(this);
        shareDialog.getLayoutView().findViewById(R.id.tvShareQQ).setOnClickListener(this);
        shareDialog.getLayoutView().findViewById(R.id.ivShareWechat).setOnClickListener(this);
        shareDialog.getLayoutView().findViewById(R.id.tvShareWechatMoments).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The WeChat message is built from shareBean before the clicked button is checked, so
        // shareBean must already be set by DSBridge.share for any button, cancel included.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.title;
        // Content longer than 50 characters is cut to its first 20: a 60-character text gives a
        // 20-character description, and a 50-character text is kept whole.
        if (shareBean.content.length() > 50) {
            msg.description = shareBean.content.substring(0, 20);
        } else {
            msg.description = shareBean.content;
        }
        if (shareBitmap != null) {
            // The loaded cover is scaled to 120 by 150 pixels before it becomes the thumbnail
            // bytes.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 120, 150, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels the request so that each send has its own
        // transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        int id = v.getId();
        // Cancel closes the dialog through handler code 8; the WeChat buttons pick the chat or
        // Moments scene, send, then close the dialog directly.
        if (id == R.id.tvCancel) {
            Message message = new Message();
            message.what = 8;
            handler.sendMessage(message);
        } else if (id == R.id.ivShareWechat) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            shareDialog.cancel();
        } else if (id == R.id.tvShareWechatMoments) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
            shareDialog.cancel();
        }
    }

    // 微信分享图片
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            // The reported content length becomes the buffer size; it is read before connect(),
            // which getContentLength triggers itself.
            int length = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, length);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    private void showShare(String platform) {
        if (shareBean == null) {
            return;
        }
        Log.d("分享", shareBean.toString());
        if (TextUtils.isEmpty(shareBean.url)) {
            ToastUtils.show("分享失败，分享链接无效");
            return;
        }
        if (shareBean.cover == null) {
            shareBean.cover = "https://images.example/default-cover.jpg";
        }
        if (TextUtils.isEmpty(shareBean.title)) {
            shareBean.title = "来自的分享";
        }

        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(shareBean.title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(shareBean.url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(shareBean.title);
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(shareBean.url);

        if (TextUtils.isEmpty(shareBean.cover)) {
            // imageData是缩略图的本地路劲，Linked-In以外的平台都支持此参数
            oks.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        } else {
            // imageUrl是缩略图的网络路劲，新浪微博、人人网、QQ空间和Linked-In支持此参数
            oks.setImageUrl(shareBean.cover);
        }

        oks.setPlatform(platform);
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * @param base64
     * @return: android.graphics.Bitmap
     * @descriptin Base64解码为图片
     */
    public Bitmap base64ToPicture(String base64) {
        byte[] bitmapArray = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    // 上传文件
    private void djyUploadFileAndCallback(final File file, CompletionHandler<String> handler) {

        if (file != null) {
            // The 20 MB check shows a toast and returns before the handler is touched, so the page
            // gets no reply.
            if (CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB) > 20) {
                ToastUtils.show("文件不能超过20MB");
                return;
            }
            if (handler != null) {
                final JSONObject result = new JSONObject();

                if (file == null) {
                    result.put("fileJson", null);
                    handler.complete(JSON.toJSONString(result));
                } else {
                    if (djyUploadFileBean != null) {
                        if (!TextUtils.isEmpty(djyUploadFileBean.uploadUrl)) {
                            NetLoading.getInstance().show(this, "正在上传");
                            RequestParams params = new RequestParams(djyUploadFileBean.uploadUrl);
                            params.addHeader("Content-Type", "multipart/form-data");
                            Map<String, File> array = new HashMap<>();
                            array.put("file", file);
                            for (Map.Entry<String, File> entry : array.entrySet()) {
                                params.addBodyParameter(entry.getKey(), entry.getValue().getAbsoluteFile());
                            }
                            // The connect timeout is 15 s; the read timeout grows with size over
                            // 10 MB.
                            params.setConnectTimeout(15 * 1000); // 设置连接时间
                            // 根据文件大小设置读取超时，大于10MB时按每MB 5秒计算
                            if (CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB) > 10) {
                                // The (int) cast applies to the size before the multiplication: a
                                // 15.7 MB file gives 15 × 5 × 1000 = 75,000 ms, a 10.5 MB file
                                // gives 50,000 ms, and anything of 10 MB or less gets the fixed
                                // 40,000 ms.
                                params.setReadTimeout((int) CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB) * 5 * 1000);
                            } else {
                                params.setReadTimeout(40 * 1000);
                            }
                            params.setMultipart(true);
                            // Success, error and cancel each put the outcome under "fileJson",
                            // complete the handler and hide the progress overlay. With fastjson's
                            // default features a null value is left out, so a failed upload sends
                            // "{}".
                            x.http().post(params, new Callback.CacheCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    result.put("fileJson", response);
                                    Log.d("上传结果数据", JSON.toJSONString(result));
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onError(Throwable throwable, boolean isOnCallback) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException e) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public boolean onCache(String s) {
                                    return false;
                                }
                            });
                        }
                    } else {
                        return;
                    }

                }
            }
        }
    }

    //  上传文件

    private void uploadFileAndCallback(final File file, CompletionHandler<String> handler) {
        if (file != null || handler != null) {
            // The size check runs only for a real file, so a cancelled pick still gets its empty
            // reply below.
            if (file != null && CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB) > 20) {
                ToastUtils.show("文件不能超过20MB");
                return;
            }
            if (handler != null) {
                final JSONObject result = new JSONObject();

                if (file == null) {
                    result.put("fileJson", null);
                    handler.complete(JSON.toJSONString(result));
                } else {
                    if (uploadFileBean != null) {
                        if (!TextUtils.isEmpty(uploadFileBean.uploadUrl)) {
                            NetLoading.getInstance().show(this, "正在上传");
                            RequestParams params = new RequestParams(uploadFileBean.uploadUrl);
                            params.addHeader("x-access-token", uploadFileBean.token);
                            Map<String, File> array = new HashMap<>();
                            array.put("file", file);
                            for (Map.Entry<String, File> entry : array.entrySet()) {
                                params.addBodyParameter(entry.getKey(), entry.getValue().getAbsoluteFile());
                            }
                            params.setConnectTimeout(15 * 1000); // 设置连接时间
                            // 根据文件大小设置读取超时，大于10MB时按每MB 5秒计算
                            if (CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB) > 10) {
                                // Same timeout rule as in djyUploadFileAndCallback: an 18 MB file
                                // gets 90,000 ms to read, and files of 10 MB or less get 40,000
                                // ms.
                                params.setReadTimeout((int) CompressUtils.getFileOrFilesSize(file.getPath(), CompressUtils.SIZETYPE_MB) * 5 * 1000);
                            } else {
                                params.setReadTimeout(40 * 1000);
                            }
                            params.setMultipart(true);
                            // The upload response string is passed to the page unchanged as the
                            // "fileJson" value; each outcome hides the "正在上传" overlay after
                            // replying.
                            x.http().post(params, new Callback.CacheCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    result.put("fileJson", response);
                                    Log.d("调用原生方法1+上传结果数据", JSON.toJSONString(result));
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onError(Throwable throwable, boolean isOnCallback) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException e) {
                                    result.put("fileJson", null);
                                    handler.complete(JSON.toJSONString(result));
                                    NetLoading.getInstance().hide();
                                }

                                @Override
                                public void onFinished() {
                                }

                                @Override
                                public boolean onCache(String s) {
                                    return false;
                                }
                            });
                        }
                    } else {
                        return;
                    }

                }
            }
        }
    }


    /**
     * Wraps the URL in a chooser so the user picks the app; when nothing resolves ACTION_VIEW for
     * it, a toast appears instead.
     */
    public void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);// 为Intent设置Action属性
        intent.setData(Uri.parse(url)); // 获取文件file的Uri
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            //Activity存在才执行
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    // js监听器
    class DSBridge {
        @JavascriptInterface
        public void share(Object msg) {
            // Stores the parsed ShareBean, shows the share dialog through handler code 7, then
            // loads the cover image into shareBitmap on a new thread. The dialog can be used
            // before that load finishes.
            String str = msg.toString();
            Gson gson = new Gson();
            shareBean = gson.fromJson(str, ShareBean.class);
            Message message = new Message();
            message.what = 7;
            handler.sendMessage(message);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareBitmap = getBitmap(shareBean.cover);
                }
            }).start();
        }

        @JavascriptInterface
        public void downloadFile(Object msg) {
            // The page sends JSON with a url field; the file opens in an external app through
            // openBrowser's chooser.
            DownloadFileBeanGongHui downloadFileBean = GsonUtil.fromJson(msg.toString(), DownloadFileBeanGongHui.class);
            openBrowser(HcmWebViewForGonghui.this, downloadFileBean.url);
        }

        @JavascriptInterface
        public void isShowNavigationBar(Object msg) {
            String str = msg.toString();
            navigationBar = GsonUtil.fromJson(str, NavigationBarBean.class);
            final Message message = new Message();
            message.what = 3;
        }

        @JavascriptInterface
        public void photoChooserByBase64(Object data, final CompletionHandler<String> handler) {
            final String str = data.toString();
            Log.d("调用原生方法1", "1111");
            uploadFileBean = GsonUtil.fromJson(str, UploadFileBean.class);

            PhotoPicker.get()
                    .size(1)
                    .callback(new PhotoPickerCallback() {
                        @Override
                        public void onPickerOver(final List<Photo> photo_list) {
                            Log.d("调用原生方法1", "上传");
                            if (photo_list == null || photo_list.size() == 0) {
                                uploadFileAndCallback(null, handler);
                            } else {

                                File file = CompressUtils.compress(new File(photo_list.get(0).getSourcePath()), HcmWebViewForGonghui.this);
                                uploadFileAndCallback(file, handler);
                            }
                        }
                    }).show(HcmWebViewForGonghui.this);
        }

        @JavascriptInterface
        public void openGallery(Object data, final CompletionHandler<String> handler) {
            final String str = data.toString();
            Log.d("调用原生方法", "1111");
            uploadFileBean = GsonUtil.fromJson(str, UploadFileBean.class);

            PhotoPicker.get()
                    .size(1)
                    .callback(new PhotoPickerCallback() {
                        @Override
                        public void onPickerOver(final List<Photo> photo_list) {
                            Log.d("调用原生方法", "上传");
                            if (photo_list == null || photo_list.size() == 0) {
                                uploadFileAndCallback(null, handler);
                            } else {

                                File file = CompressUtils.compress(new File(photo_list.get(0).getSourcePath()), HcmWebViewForGonghui.this);
                                uploadFileAndCallback(file, handler);
                            }
                        }
                    }).show(HcmWebViewForGonghui.this);
        }

        @JavascriptInterface
        public void fileChooserByBase64(Object data, final CompletionHandler<String> handler) {
            final String str = data.toString();
            uploadFileBean = GsonUtil.fromJson(str, UploadFileBean.class);

            FileChooser.get()
                    .callback(new FileChooser.Callback() {
                        @Override
                        public void onOver(String file_path) {
                            if (TextUtils.isEmpty(file_path)) {
                                uploadFileAndCallback(null, handler);
                            } else {
                                File file = new File(file_path);
                                uploadFileAndCallback(file, handler);
                            }
                        }
                    }).open(HcmWebViewForGonghui.this);
        }

        @JavascriptInterface
        public void goBack() {
            Logger.e("goBack返回了");
            finish();
        }


        @JavascriptInterface
        public void qrCodeTrainCloud(Object msg, final CompletionHandler<String> handler) {
            Logger.e("qrCodeTrain");
            final String token = msg.toString();
            Intent intent = new Intent(HcmWebViewForGonghui.this, QRScanNewActivity.class);
            intent.putExtra("token", token);
            startActivityForResult(intent, 1023);
        }


        @JavascriptInterface
        public void getCode(Object msg, final CompletionHandler<String> handler) {
            final String appid = msg.toString();
            Log.d("H5返回的appid", appid);
            getAPPCode(appid, handler);
        }

        @JavascriptInterface
        public void openWebViewDangwu(Object msg) {
            final String url = msg.toString();
            Log.d("党委地址", url);
            Intent intent = new Intent();
            intent.setClass(HcmWebViewForGonghui.this, HcmWebViewForDangwu.class);
            intent.putExtra("url", url);
            intent.putExtra("canGoBack", true);
            startActivity(intent);
        }

        @JavascriptInterface
        public void saveQRCode(Object msg, final CompletionHandler<String> handler) {
            final String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DangJianYun";
            final String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";
            String qrText = String.valueOf(msg);

            StringToQRCode.saveQRCode(qrText, filePath, fileName,  new StringToQRCode.SaveCallback() {
                @Override
                public void callback (File qrCodeFile) {
                    if (handler != null) {
                        Map<String, String> stringMap = new HashMap<>();
                        if (qrCodeFile == null) {
                            stringMap.put("msg", "保存失败");
                            stringMap.put("path", "");
                            ToastUtils.show("保存失败");
                        } else {
                            ToastUtils.show("保存成功");
                            stringMap.put("msg", "保存成功");
                            stringMap.put("path", qrCodeFile.getPath());
                        }
                        handler.complete(JSON.toJSONString(stringMap));
                    }
                }
            });
        }

        @JavascriptInterface
        public void saveImageToGallery(String msg, final CompletionHandler<String> handler) {
            JSONObject jsonObject = JSON.parseObject(msg);
            String url = jsonObject.getString("url");
            final AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
            dialog.show(getFragmentManager(), "AndroidLoadingDialog");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(HcmWebViewForGonghui.this)
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    dialog.dismiss();
                                    ImageSaveUtil.saveAlbum(HcmWebViewForGonghui.this, resource, Bitmap.CompressFormat.JPEG, 100, true);
                                    Toast.makeText(HcmWebViewForGonghui.this, "图片已经保存至相册", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    dialog.dismiss();
                                    Toast.makeText(HcmWebViewForGonghui.this, "图片下载失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
        }

        @JavascriptInterface
        public void saveImageBase64ToGallery(Object msg) {
            final String picture = msg.toString();
            // 本地
            Log.d("图片base64数据", picture);
            AndroidLoadingDialog dialog = new AndroidLoadingDialog().setOnTouchOutside(true);
            dialog.show(getFragmentManager(), "AndroidLoadingDialog");
            ImageSaveUtil.saveAlbum(HcmWebViewForGonghui.this, base64ToPicture(picture), Bitmap.CompressFormat.JPEG, 100, true);
            Toast.makeText(HcmWebViewForGonghui.this, "图片已经保存至相册", Toast.LENGTH_SHORT).show();
        }

    }

    // 自定义监听器
    public class JavaScriptinterface {
        Context mContext;
        /**
         * Each downLoad or uploadFile call replaces these, so only the latest transfer stays
         * referenced.
         */
        DownUtil downUtil;
        UploadUtil uploadUtil;

        public JavaScriptinterface(Context c) {
            mContext = c;
        }

        @android.webkit.JavascriptInterface
        public void goBack() {
            Logger.e("goBack返回了");
            finish();
        }

        // 扫码
        @android.webkit.JavascriptInterface
        public void qrCodeTrain(String msg) {
            Logger.e("qrCodeTrain");
            Intent intent = new Intent(HcmWebViewForGonghui.this, QRScanActivity.class);
            intent.putExtra("token", msg);
            startActivityForResult(intent, 1023);
        }


        @android.webkit.JavascriptInterface
        public void clickOnAndroid(int redcolor, int greencolor, int bluecolor, String title) {
            Message msg = new Message();
            msg.what = 1;
            Bundle data = new Bundle();
            data.putInt("redcolor", redcolor);
            data.putInt("greencolor", greencolor);
            data.putInt("bluecolor", bluecolor);
            if ("".equals(title)) {
                title = "通讯录";
            }
            data.putString("title", title);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        @android.webkit.JavascriptInterface
        public void loginOutTime() {
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
        }

        @android.webkit.JavascriptInterface
        public void returnButton(String flag) {
            Message msg = new Message();
            msg.obj = flag;
            msg.what = 5;
            handler.sendMessage(msg);
        }

        @android.webkit.JavascriptInterface
        public void touchSetButton() {
            Message msg = new Message();
            msg.what = 6;
            handler.sendMessage(msg);
        }

        @android.webkit.JavascriptInterface
        public void downLoad(String params) {
            String downLoadUrl = params.split("@")[0];
            String filePath = params.split("@")[1];
            downUtil = new DownUtil(downLoadUrl, filePath, 3);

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


        @android.webkit.JavascriptInterface
        public void uploadFile(String params) {
            // The order is reversed from downLoad: "filePath@uploadUrl". The upload also runs on
            // its own thread, with failures only printed.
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

        @android.webkit.JavascriptInterface
        public void capturePhoto(final String param) {
            try {
                final String createDate = param.split("@")[0];
                final String time = param.split("@")[1];
                final String name = param.split("@")[2];
                final String addrStr = param.split("@")[3];
                final String longitude = param.split("@")[4];
                final String latitude = param.split("@")[5];
                final String id = param.split("@")[6];
                final String deviceToken = param.split("@")[7];
                final SharedPreferences preferences = SharedPreferencesUtils.getInstance(HcmWebViewForGonghui.this, "setService", 13);
                String ip = preferences.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = preferences.getString("port", NeuStringPostRequest.PORT);
                String service = preferences.getString("path", NeuStringPostRequest.PATH);
                String safePort = preferences.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = preferences.getBoolean("ischecked", false);
                String serviceUrl;
                // 是否为https
                if (safeBtnIsChecked) {
                    serviceUrl = "https://" + ip;
                    if (!"".equals(safePort)) {
                        serviceUrl += ":" + safePort;
                    }
                } else {
                    serviceUrl = "http://" + ip;
                    if (!"".equals(port)) {
                        serviceUrl += ":" + port;
                    }
                }

                if (!"".equals(service)) {
                    serviceUrl += "/" + service;
                }

                serviceUrl += "/mobWebApp/restServiceConfigForApp.do";
                takePhoto(createDate, time, name, addrStr, longitude, latitude, id, deviceToken, serviceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @android.webkit.JavascriptInterface
        public void takePicture(final String param) {
            try {
                final String createDate = param.split("@")[0];
                final String time = param.split("@")[1];
                final String name = param.split("@")[2];
                final String addrStr = param.split("@")[3];
                final String longitude = param.split("@")[4];
                final String latitude = param.split("@")[5];
                final String id = param.split("@")[6];
                final String deviceToken = param.split("@")[7];
                final SharedPreferences preferences = SharedPreferencesUtils.getInstance(HcmWebViewForGonghui.this, "setService", 13);
                String ip = preferences.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = preferences.getString("port", NeuStringPostRequest.PORT);
                String service = preferences.getString("path", NeuStringPostRequest.PATH);
                String safePort = preferences.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = preferences.getBoolean("ischecked", false);
                String serviceUrl;
                // 是否为https
                if (safeBtnIsChecked) {
                    serviceUrl = "https://" + ip;
                    if (!"".equals(safePort)) {
                        serviceUrl += ":" + safePort;
                    }
                } else {
                    serviceUrl = "http://" + ip;
                    if (!"".equals(port)) {
                        serviceUrl += ":" + port;
                    }
                }

                if (!"".equals(service)) {
                    serviceUrl += "/" + service;
                }

                serviceUrl += "/mobWebApp/restServiceConfigForApp.do";
                takeWaterPhoto(createDate, time, name, addrStr, longitude, latitude, id, deviceToken, serviceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //  获取定位状态

        @android.webkit.JavascriptInterface
        public String getGPSStatus() {
            String gpsCode = "0";
            /**
             * for gps locate
             */
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsProviderRet = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProviderRet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cl = null;
            try {
                cl = tm.getCellLocation();
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            if (!gpsProviderRet && !networkProviderRet && (cl == null)) {
                gpsCode = "3";
            } else if (!gpsProviderRet && !networkProviderRet) {
                gpsCode = "1";
            } else if (cl == null) {
                gpsCode = "2";
            } else {
                gpsCode = "0";
            }
            return gpsCode;
        }

        // 获取连接WIFI
        @android.webkit.JavascriptInterface
        public String getConnectedWifiMacAddress() {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() != null) {
                return wifiInfo.getBSSID();
            } else {
                return null;
            }
        }

        //  判断是否连接WIFI
        @android.webkit.JavascriptInterface
        public void ifConnectedWifi() {
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(HcmWebViewForGonghui.this)
                                .setTitle("提示")
                                .setMessage("需要链接wifi打卡，确认开启wifi吗？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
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


        // 小红点
        @android.webkit.JavascriptInterface
        public void setBadgeNumber(String count) {
            // Null and empty counts are ignored. Other text goes through Integer.parseInt, so
            // non-numeric input throws NumberFormatException back into the bridge call. The badge
            // is applied through the newest instance.
            if (count != null && !count.equals("")) {
                ShortcutBadger.applyCount(mInstance, Integer.parseInt(count));
            }
        }

        @android.webkit.JavascriptInterface
        public void refreshBadgeNumber(String count) {
            if (count != null && !count.equals("")) {
                ShortcutBadger.refreshCount(mInstance, Integer.parseInt(count));
            }
        }


        @android.webkit.JavascriptInterface
        public String getDeviceId() {
            String deviceId = "";
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            return deviceId;
        }


        // 微信分享
        @android.webkit.JavascriptInterface
        public void sendToWeixin(String shareText, String shareway) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = shareText;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = shareText;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (shareway.equals("1")) {
                //好友
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                //朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);
        }

        //  定位
        @android.webkit.JavascriptInterface
        public void getLocation() {
            //初始化定位
            initLocation();
            //启动定位
            startLocation();
        }

        @android.webkit.JavascriptInterface
        public void stopLocation() {
            // Stops updates but keeps the client, so a later getLocation call destroys and
            // rebuilds it.
            stopGPSLocation();
        }

        // 图片提交给服务器
        @android.webkit.JavascriptInterface
        public void photoChooserByBase64(Object data, final CompletionHandler<String> handler) {

            final String str = data.toString();
            uploadFileBean = GsonUtil.fromJson(str, UploadFileBean.class);

            PhotoPicker.get()
                    .size(1)
                    .callback(new PhotoPickerCallback() {
                        @Override
                        public void onPickerOver(final List<Photo> photo_list) {
                            if (photo_list == null || photo_list.size() == 0) {
                                uploadFileAndCallback(null, handler);
                            } else {

                                File file = CompressUtils.compress(new File(photo_list.get(0).getSourcePath()), HcmWebViewForGonghui.this);
                                uploadFileAndCallback(file, handler);
                            }
                        }
                    }).show(HcmWebViewForGonghui.this);
        }
    }


    /**
     * Posts {"appId": appid} through the Retrofit service on the IO thread, handles the result on
     * the main thread, and ties the request to the activity lifecycle with a progress bar. This
     * code completes the handler only when the response reports success.
     */
    private void getAPPCode(final String appid, final CompletionHandler<String> handler) {
        IdeaApiService ideaApiService = RetrofitHelper.getApiService();

        Map<String, String> params = new HashMap<>();
        params.put("appId", appid);
        ideaApiService.getCode(params)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                // 在IO线程进行网络请求
                .subscribeOn(Schedulers.io())
                // 回到主线程去处理请求结果
                .observeOn(AndroidSchedulers.mainThread())
                // 添加请求
                .subscribe(new DefaultObserver<BasicResponse<String>>() {
                    @Override
                    public void onSuccess(BasicResponse<String> response) {
                        if (response.isSuccess()) {
                            handler.complete(response.getData());
                        }
                    }
                });
    }

    /**
     * Checks for a newer app version against the configured server and, on a mismatch, offers the
     * download URL and ends the process.
     */
    private class FeedGetVersionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Reads the same "setService" preferences as capturePhoto, but its https branch always
            // adds ":" and the safe port, even when that port is empty.
            final SharedPreferences preferences = SharedPreferencesUtils.getInstance(HcmWebViewForGonghui.this, "setService", 13);
            String ip = preferences.getString("address", NeuStringPostRequest.HTTPUTL);

            //  端口号
            String port = preferences.getString("port", NeuStringPostRequest.PORT);
            //   https端口号
            String safePort = preferences.getString("safe", NeuStringPostRequest.PORT);
            //  项目名称
            String service = preferences.getString("path", NeuStringPostRequest.PATH);
            //  是否安全登录
            safeBtnIsChecked = preferences.getBoolean("ischecked", false);

            String serviceUrl = "";
            // 是否为https
            if (safeBtnIsChecked) {
                serviceUrl = "https://" + ip + ":" + safePort;
            } else {
                serviceUrl = "http://" + ip;
                if (!"".equals(port)) {
                    serviceUrl += ":" + port;
                }
            }

            if (!"".equals(service)) {
                serviceUrl += "/" + service;
            }

            serviceUrl += "/mobApp/getAndroidVersion.do";
            HttpPost request = new HttpPost(serviceUrl);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            try {
                HttpClient httpClient;
                // For https, both schemes are registered on the safe port. Integer.valueOf throws
                // for an empty or non-numeric port, and the general catch turns that into a null
                // result, so no dialog appears.
                if (safeBtnIsChecked) {
                    SchemeRegistry registry = new SchemeRegistry();
                    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Integer.valueOf(safePort)));
                    registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), Integer.valueOf(safePort)));
                    HttpParams httpParams = new DefaultHttpClient().getParams();
                    ClientConnectionManager connManager = new ThreadSafeClientConnManager(httpParams, registry);
                    httpClient = new DefaultHttpClient(connManager, httpParams);
                } else {
                    httpClient = new DefaultHttpClient();
                }
                // The POST body is an empty url-encoded form; the request carries no parameters.
                request.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
                request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                HttpResponse response = httpClient.execute(request);
                // 判断是否请求成功
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // 获得响应信息
                    return EntityUtils.toString(response.getEntity());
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
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("data");
                    final String version = jsonObject.getString("version");
                    String description = jsonObject.getString("description");
                    final String url = jsonObject.getString("url");
                    if (!"".equals(getVersion(HcmWebViewForGonghui.mInstance)) && !getVersion(HcmWebViewForGonghui.mInstance).equals(version)) {
                        DialogHelper.Confirm(HcmWebViewForGonghui.mInstance, "检查更新", description, "是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                HcmWebViewForGonghui.mInstance.startActivity(intent);
                                HcmWebViewForGonghui.this.onDestroy();
                                System.exit(0);
                            }
                        }, "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HcmWebViewForGonghui.this.onDestroy();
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
     * Returns the installed versionName, or "" when the package lookup fails. The version check
     * treats "" as "unknown" and skips the dialog.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    //  是否打开Camera
    public boolean cameraIsCanUse() {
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
                return isCanUse;
            }
        }
        return isCanUse;
    }


    /**
     * The returned value reaches the camera screen as the "flag" extra. Request code 11 makes
     * onActivityResult call the page's getReturnStatus with '1' on RESULT_OK and '0' otherwise.
     */
    public void takePhoto(String date, String time, String empName, String location, String longitude, String latitude, String id, String deviceToken, String uploadUrl) {
        Intent intent = new Intent(HcmWebViewForGonghui.this, WaterCameraActivity.class);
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
        startActivityForResult(intent, 11);
    }


    /**
     * Same extras as takePhoto, opened with request code 14; onActivityResult sends the result's
     * "fileId" extra to getReturnFileId, or '' when the result is not OK.
     */
    public void takeWaterPhoto(String date, String time, String empName, String location, String longitude, String latitude, String id, String deviceToken, String uploadUrl) {
        Intent intent = new Intent(HcmWebViewForGonghui.this, TakeWaterCameraActivity.class);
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
        startActivityForResult(intent, 14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to PhotoPicker and FileChooser first so their own requests complete.
        // The branches below then handle this activity's codes: 11, 14, 1111 and the
        // location-settings code.
        super.onActivityResult(requestCode, resultCode, data);
        PhotoPicker.handleResult(requestCode, resultCode, data);
        FileChooser.handleResult(this, requestCode, resultCode, data);

        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                try {
                    mWebView.loadUrl("javascript:getReturnStatus('" + 1 + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                mWebView.loadUrl("javascript:getReturnStatus('" + 0 + "')");
            }
        }

        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                try {
                    // On RESULT_OK the fileId comes from the returned Intent; a null Intent throws
                    // and the catch skips the page call.
                    mWebView.loadUrl("javascript:getReturnFileId('" + data.getStringExtra("fileId") + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mWebView.loadUrl("javascript:getReturnFileId('" + "" + "')");
            }
        }

        if (requestCode == 1111) {
            if (uploadFile != null) {
                // A cancelled or empty result passes null. The multi-file callback gets a
                // one-element array or null, and both callbacks are cleared afterwards.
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
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // If location is still off after the settings screen closes, it opens again, repeating
            // until a provider is enabled.
            if (!isLocationEnable(this)) {
                setLocationService();
            }
        }
    }

    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE actions including the camera, camcorder and sound
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent();
        // Makes "browser-photos" under the public DCIM directory and names the output file after
        // the current time in milliseconds with ".jpg".
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    //  定位
    //  定位方法
    //初始化定位
    private void initLocation() {
        destroyLocation();
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationOption = getDefaultOption();
        // 设置定位参数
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
        // Continuous high-accuracy mode: once-location is off and the interval is 20,000 ms, so
        // setLocation runs about every 20 s. Network requests time out after 30,000 ms.
        // setLocationProtocol is static, so HTTP applies to every AMap location client in the
        // process.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(20000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); //可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP

        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        return mOption;
    }

    //启动定位
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    //停止定位
    private void stopGPSLocation() {
        // 停止定位
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    //销毁定位
    private void destroyLocation() {
        // Null-safe, so onDestroy can call it whether or not location was ever started; clearing
        // both fields makes the next initLocation start fresh.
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
    //定位监听

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation location) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result;
                    if (null != location) {
                        try {
                            //解析定位结果
                            if (location.getErrorCode() == 0) {
                                result = "";
                                if (location.getAddress() != null && !"".equals(location.getAddress())) {
                                    // 存在地址
                                    StringBuffer buff = new StringBuffer();
                                    // For example, longitude 116.4 and latitude 39.9 produce
                                    // "javascript:setLocation('116.4','39.9','<address>','0','<GPS
                                    // status text>')".
                                    buff.append("javascript:setLocation('")
                                            .append(location.getLongitude())
                                            .append("','")
                                            .append(location.getLatitude())
                                            .append("','")
                                            .append(location.getAddress())
                                            .append("','")
                                            .append("0")
                                            .append("','")
                                            .append(getGPSStatusString(location.getLocationQualityReport().getGPSStatus()))
                                            .append("')");
                                    result = buff.toString();
                                    mWebView.loadUrl(result);
                                } else {
                                    // 不存在地址
                                    // 定位成功回调信息，设置相关消息
                                    latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                                    getAddress(latLonPoint);
                                }
                            } else {
                                // 定位错误返回详细信息，错误状态码/错误信息/错误详情，错误详情一般是null
                                StringBuffer buff = new StringBuffer();
                                // On an error code the coordinates and address are empty, status
                                // is "-1", and the SDK's detail text goes in the fifth argument.
                                buff.append("javascript:setLocation('")
                                        .append("")
                                        .append("','")
                                        .append("")
                                        .append("','")
                                        .append("")
                                        .append("','")
                                        .append("-1")
                                        .append("','")
                                        .append(location.getLocationDetail())
                                        .append("')");
                                result = buff.toString();
                                mWebView.loadUrl(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null fix still gets a failure reply, so the page is told on each
                        // callback.
                        result = "javascript:setLocation('','','','-1','定位失败，location is null')";
                        mWebView.loadUrl(result);
                    }

                }
            });

        }
    };

    /*
  Description:提供静态方法  返回手机的定位服务是否处于开启状态。
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }

    /**
     * 打开位置设置
     */
    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    /**
     * 开启手机的定位服务
     */
    private void openGPSSettings() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setGravity(Gravity.BOTTOM); //可以设置显示的位置
        dialog.setMessage("位置服务不可用，请进入“设置”检查。");
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLocationService();
            }
        });
        dialog.show();
    }

    //地理编码回调监听
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    // 逆编码
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    // 逆编码回调

    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (code == AMapException.CODE_AMAP_SUCCESS) {
                        if (result != null && result.getRegeocodeAddress() != null
                                && result.getRegeocodeAddress().getFormatAddress() != null) {
                            StringBuffer buff = new StringBuffer();
                            buff.append("javascript:setLocation('")
                                    .append(latLonPoint.getLongitude())
                                    .append("','")
                                    .append(latLonPoint.getLatitude())
                                    .append("','")
                                    .append(result.getRegeocodeAddress().getFormatAddress())
                                    .append("','")
                                    .append("0")
                                    .append("','")
                                    .append("")
                                    .append("')");
                            mWebView.loadUrl(buff.toString());
                        } else {
                            Log.d("解析失败", String.valueOf(code));
                            StringBuffer buff = new StringBuffer();
                            buff.append("javascript:setLocation('")
                                    .append(latLonPoint.getLongitude())
                                    .append("','")
                                    .append(latLonPoint.getLatitude())
                                    .append("','")
                                    .append("")
                                    .append("','")
                                    .append("-1")
                                    .append("','")
                                    .append(code)
                                    .append("')");
                            mWebView.loadUrl(buff.toString());
                        }
                    } else {
                        // 解析失败
                        Log.d("解析失败", String.valueOf(code));
                        StringBuffer buff = new StringBuffer();
                        buff.append("javascript:setLocation('")
                                .append(latLonPoint.getLongitude())
                                .append("','")
                                .append(latLonPoint.getLatitude())
                                .append("','")
                                .append("")
                                .append("','")
                                .append("-1")
                                .append("','")
                                .append(code)
                                .append("')");
                        mWebView.loadUrl(buff.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //  样式

    private void setStatusBarVisibility(boolean visible) {

        // setFlags applies only the FLAG_FULLSCREEN bits of the mask, so passing 0 clears the flag
        // and passing the flag sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Opens a chooser for any openable file with request code 1111; onActivityResult returns the
     * pick to the pending WebView callback.
     */
    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "选择文件"), 1111);
    }

    /**
     * A black frame that consumes every touch, so nothing behind it responds while it is shown.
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

    private void preinitX5WebCore() {
        // x5内核初始化接口
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(this, null);
        }
    }

    /**
     * Toggles between portrait and landscape from the current configuration; calling it twice
     * returns to the starting orientation.
     */
    private void fullScreen() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * 获取GPS状态的字符串
     *
     * @param statusCode GPS状态码
     * @return
     */
    private String getGPSStatusString(int statusCode) {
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
}

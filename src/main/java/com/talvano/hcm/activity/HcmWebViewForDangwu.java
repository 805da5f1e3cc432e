/*
 * Hosts a web page in a bridge-enabled WebView and connects its scripts to native phone features:
 * location, camera capture, file and photo picking with upload, QR and image saving, badges, Wi-Fi
 * and device queries. Scripts reach native code through three bridge objects: the "mobiledemo"
 * interface, the JSBridgeModule instance and the DSBridge object. Work that touches views is sent
 * to the UI thread, either as Handler message codes 1 to 6 or through runOnUiThread. Answers go
 * back either through DSBridge CompletionHandlers or by loading "javascript:" URLs that call page
 * functions such as setLocation, getReturnStatus and getReturnFileId. Camera, chooser and settings
 * screens are launched with request codes 11, 14, 1111 and 567 and resolved in onActivityResult.
 * State shared across callbacks includes mInstance, uploadFileBean, latLonPoint and the location
 * client.
 */
package com.talvano.hcm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.bean.DownloadFileBeanGongHui;
import com.talvano.hcm.bean.ShareBean;
import com.talvano.hcm.bean.UploadFileBean;
import com.talvano.hcm.camera.TakeWaterCameraActivity;
import com.talvano.hcm.camera.WaterCameraActivity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.talvano.hcm.manager.HCMBridgeModule;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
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
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;
import com.talvano.hcm.wtsoft.dialog.NetLoading;
import com.talvano.hcm.wtsoft.photopicker.dialog.PhotoPicker;
import com.talvano.hcm.wtsoft.photopicker.interfaces.PhotoPickerCallback;
import com.talvano.hcm.wtsoft.photopicker.model.Photo;
import com.talvano.hcm.wtsoft.photopicker.util.CompressUtils;
import com.talvano.hcm.wtsoft.photopicker.util.FileChooser;
import com.loading.dialog.AndroidLoadingDialog;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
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
 * Implements the geocode listener so that reverse-geocode answers arrive on this activity.
 * initLocation registers it on each new GeocodeSearch, and onRegeocodeSearched turns each answer
 * into a setLocation call.
 */
public class HcmWebViewForDangwu extends BaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Holds the most recently created instance, assigned in onCreate. Instance(), the badge calls
     * and the version dialog read it instead of an outer-class reference.
     */
    private static HcmWebViewForDangwu mInstance = null;
    private DWebView mWebView;
    private TextView mTitleText;
    private View customView;
    private FrameLayout fullscreenContainer;
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Holds the value the page last sent through returnButton. The Handler stores it on the main
     * thread as message 5.
     */
    private String returnButtonFlag = null;
    private long firstTime = 0;
    /**
     * Starts as the intent's "url" extra. shouldOverrideUrlLoading overwrites it with every URL it
     * intercepts, including the ones handed to external apps.
     */
    private String weburl;


    private RelativeLayout relativeLayout;
    private LinearLayout llBack;
    private TextView tvClose;

    private HCMBridgeModule hcmBridgeModule;
    /**
     * Overwritten from the "ischecked" preference each time an endpoint URL is built. true selects
     * https with the port stored under "safe"; false selects http with the "port" value.
     */
    private boolean safeBtnIsChecked = false;


   //定位
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 567;
    private ShareBean shareBean;
    private GeocodeSearch geocoderSearch;
    /**
     * Written by the location listener just before a reverse-geocode request and read back in
     * onRegeocodeSearched to echo the coordinates. Because it is one shared field, a newer fix
     * replaces it before an older geocode answer arrives.
     */
    private LatLonPoint latLonPoint;
    /**
     * Set from the JSON of the most recent DSBridge picker call. Its uploadUrl and token are read
     * later, when the picked file is uploaded, so a second picker call made in between changes the
     * upload target.
     */
    private UploadFileBean uploadFileBean;

    /**
     * Both file-chooser callbacks are answered and set to null for request 1111, so each chooser
     * request receives exactly one value.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * The normal page layout. It is hidden while a full-screen video sits in flVideoContainer, and
     * onKeyDown treats its GONE state as "video is full screen".
     */
    private LinearLayout container;
    private FrameLayout flVideoContainer;
    private AndroidLoadingDialog loadingDialog;


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    //设置标题栏背景色
                    Bundle bundle = msg.getData();
                    // Color.rgb expects each component in 0–255. For example, the page passing
                    // 200, 30, 30 gives a red title bar.
                    int redcolor = bundle.getInt("redcolor");
                    int greencolor = bundle.getInt("greencolor");
                    int bluecolor = bundle.getInt("bluecolor");
                    relativeLayout.setBackgroundColor(Color.rgb(redcolor, greencolor, bluecolor));
                    break;
                }
                case 2: {
                    //拨打电话
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg.obj));
                    try {
                        startActivity(intent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3: {
                    //发送邮件
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse((String) msg.obj));
                    startActivity(intent);
                    break;
                }
                case 4: {
                    //登录超时，回到登录页并关闭其余页面
                    Intent intent = new Intent();
                    intent.setClass(HcmWebViewForDangwu.this, LoginActivity.class);
                    startActivity(intent);
                    for (Activity activity : HCMMainApplication.getInstance().activitys) {
                        if (!(activity instanceof LoginActivity)) {
                            activity.finish();
                        }
                    }
                    break;
                }
                case 5: {
                    returnButtonFlag = (String) msg.obj;
                    break;
                }
                case 6: {
                    Intent intent = new Intent();
                    intent.setClass(HcmWebViewForDangwu.this, MoreActivity.class);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Returns the last instance stored by onCreate. It is null until the first onCreate runs.
     */
    public static HcmWebViewForDangwu Instance() {
        return mInstance;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcm_web_view_for_dangwu);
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
            public void onClick(View view) {
              onBackPressed();
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        // The loading dialog appears before the first load and is dismissed in onPageFinished, so
        // it covers the wait for the first page.
        loadingDialog = new AndroidLoadingDialog();
        loadingDialog.setOnTouchOutside(true);
        loadingDialog.show(getFragmentManager(), "AndroidLoadingDialog");



        //设置字体类型
        Typeface typeface = Typeface.createFromAsset(this.getAssets() ,"fonts/FZLTHJW.TTF");
        mTitleText.setTypeface(typeface);
        WebSettings settings = mWebView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load come from the network, even though app cache and database
        // storage are switched on.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        settings.setMediaPlaybackRequiresUserGesture(false); // supports autoplay

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // Fixes page text at 100 percent so that the system font-size setting does not rescale the
        // web layout.
        settings.setTextZoom(100);
        mWebView.setFocusableInTouchMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  //滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
        mWebView.setFocusable(true);
        mWebView.setClickable(true);
        mWebView.setHapticFeedbackEnabled(true);
        mWebView.requestFocus(View.FOCUS_DOWN);




        Intent intent = getIntent();
        // The launching intent must carry a non-null "url" extra. The value is passed to Log.d and
        // loadUrl below, and neither accepts null. The "name" extra is only a placeholder title
        // until the page supplies its own.
        weburl = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        mTitleText.setText(name);


        PermissionUtils.checkSelfPermission(this, this);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (url.startsWith("tel:")) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = url;
                    handler.sendMessage(message);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = url;
                    handler.sendMessage(message);
                    return true;
                }else if (url.startsWith("weixin") || url.startsWith("alipays://")){
                    weburl = url;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }else{
                    weburl = url;
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "https://web.portal.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
               //关闭加载对话框
                if(loadingDialog.isAdded()){
                    loadingDialog.dismiss();
                }
                mWebView.requestFocus();
                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);
                super.onPageFinished(view, url);

                // A non-empty document title replaces the intent's "name" title. onReceivedTitle
                // may set it earlier; whichever runs last wins.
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
                // Replaces the failing page with the bundled error page and sets the error title.
                // onKeyDown compares the current URL with this same asset path to decide how Back
                // behaves.
                super.onReceivedError(view, errorCode, description, failingUrl);
                mTitleText.setText("出错了");
                view.loadUrl("file:///android_asset/error/error.html");
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Keeps the callback and returns true, which tells WebView the app will answer.
                // The answer is delivered in onActivityResult for request 1111; even a cancel must
                // be reported there with null, or the page's file input stops responding.
                uploadFiles = valueCallback;
                openFileChooseProcess();
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(title!=null){
                    mTitleText.setText(title);
                }
            }


            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(HcmWebViewForDangwu.this);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            //播放网络视频时全屏会被调用的方法
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {


                // fullScreen flips the orientation relative to the current one rather than forcing
                // landscape. The video view is moved into flVideoContainer while the normal layout
                // is hidden, and the callback is stored so Back can leave video mode.
                fullScreen();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                container.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                mCallback = callback;
                flVideoContainer.setKeepScreenOn(true);
                super.onShowCustomView(view, callback);
            }

            //视频播放退出全屏会被调用的
            @Override
            public void onHideCustomView() {


                // Calls fullScreen again so the orientation flips back. For example, a portrait
                // start goes to landscape on show and back to portrait on hide. If the user
                // rotated in between, the flip follows the current orientation instead.
                fullScreen();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                flVideoContainer.setKeepScreenOn(false);
                container.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();

                super.onHideCustomView();
            }




        });

        mWebView.setDownloadListener(new DownloadListener() {
         @Override
         public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                 Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.setData(Uri.parse(url));
                 startActivity(intent);
         }
        });




        // All bridges are attached before the first loadUrl, because objects added with
        // addJavascriptInterface become visible to a page only from its next load. The DSBridge
        // object is registered with a null namespace, so the page calls its methods by their plain
        // names.
        hcmBridgeModule = new HCMBridgeModule(this, mWebView);
        mWebView.addJavascriptInterface(new JavaScriptinterface( this), "mobiledemo");
        mWebView.addJavascriptInterface(hcmBridgeModule, "JSBridgeModule");
        mWebView.addJavascriptObject(new DSBridge(), null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // From Lollipop on, WebView rejects third-party cookies by default. This turns them
            // back on for this view.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://portal.example");
        Log.d("地址",weburl);
        mWebView.loadUrl(weburl,extraHeaders);
        mWebView.requestFocus();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the web content is allowed only when the app is built with the
            // debuggable flag.
            DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }


        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        super.onStart();

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                        if (container.getVisibility()==View.GONE) {
                            mCallback.onCustomViewHidden();
                            return false;
                        }

                       if(mWebView.canGoBack())
                        {

                            if(mWebView.getUrl().equals("file:///android_asset/error/error.html")){
                                onBackPressed();
                            }else{
                                mWebView.goBack();
                            }
                            return true;
                        }
                        else
                        {
                            onBackPressed();
                        }
                    }
                }
        return false;
    }



    @Override
    public void onBackPressed() {

        if(mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }





    @Override
    protected void onDestroy() {
        // The WebView is destroyed before location cleanup, and then the bridge module's
        // stopService is called with an empty string and no callback.
        if (mWebView != null) mWebView.destroy();
        super.onDestroy();
        //销毁定位
        destroyLocation();
        if(hcmBridgeModule != null){
            hcmBridgeModule.stopService("", null);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }





    /**
     * Methods exposed to the page as "mobiledemo". They run on a WebView background thread, so
     * view changes and activity starts are sent through the Handler or runOnUiThread. mContext is
     * stored but the methods use the outer activity directly.
     */
    public class JavaScriptinterface {
        Context mContext;
        DownUtil downUtil;
        UploadUtil uploadUtil;
        /** * 实例化参数 * * @param c */
        public JavaScriptinterface(Context c) {
            mContext = c;
        }

        /** * 定义点击事件响应方法 * clickOnAndroid 方法名称要和JS函数中调用的一致 * * @param redcolor * @param greencolor * @param bluecolor */
        @JavascriptInterface
        public void clickOnAndroid(final int redcolor, final int greencolor, final int bluecolor , String title) {
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("redcolor", redcolor);
            bundle.putInt("greencolor", greencolor);
            bundle.putInt("bluecolor", bluecolor);
            // An empty title is replaced by a fixed default label before it is bundled with the
            // colour values.
            bundle.putString("title","".equals(title)?"通讯录":title);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void loginOutTime() {

            Message message = new Message();
            message.what = 4;
            handler.sendMessage(message);
        }


        @JavascriptInterface
        public void returnButton(final String flag) {

            Message message = new Message();
            message.obj = flag;
            message.what = 5;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void touchSetButton() {

            Message message = new Message();
            message.what = 6;
            handler.sendMessage(message);
        }


        @JavascriptInterface
        public void downLoad(String params){
            // Expects "url@path". The string is split on '@', so neither part may contain '@', and
            // input without '@' throws ArrayIndexOutOfBoundsException before the thread starts.
            // The download runs on a new thread because it does network I/O.
            String downLoadUrl = params.split("@")[0];
            String filePath = params.split("@")[1];
            downUtil = new DownUtil(downLoadUrl,filePath,3);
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
        public void uploadFile(String params){
            String filePath = params.split("@")[0];
            String uploadUrl = params.split("@")[1];
            uploadUtil = new UploadUtil(filePath,uploadUrl);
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
        public void capturePhoto(final String data) {

            try{
                // Expects eight '@'-separated fields in this order: date, time, name, location,
                // longitude, latitude, id, token. Missing fields throw inside the try and are only
                // printed, so the page gets no reply.
                String date = data.split("@")[0];
                String time = data.split("@")[1];
                String empName = data.split("@")[2];
                String location = data.split("@")[3];
                String longitude = data.split("@")[4];
                String latitude = data.split("@")[5];
                String id = data.split("@")[6];
                String deviceToken = data.split("@")[7];
                SharedPreferences sp = SharedPreferencesUtils.getInstance(HcmWebViewForDangwu.this,"setService",13);
                String address = sp.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = sp.getString("port", NeuStringPostRequest.PORT);
                String path = sp.getString("path", NeuStringPostRequest.PATH);
                String safe =  sp.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = sp.getBoolean("ischecked", false);
                String uploadUrl;
                if(safeBtnIsChecked){
                    uploadUrl = "https://"+address;
                    if(!"".equals(safe)){
                        uploadUrl = uploadUrl + ":"+safe;
                    }
                }else{
                    uploadUrl = "http://"+address;
                    if(!"".equals(port)){
                        uploadUrl = uploadUrl + ":"+port;
                    }
                }
                if(!"".equals(path)){
                    uploadUrl +="/"+path;
                }
                uploadUrl +="/mobWebApp/restServiceConfigForApp.do";

                // Opens the watermark camera for request code 11. onActivityResult answers the
                // page with getReturnStatus('1') on RESULT_OK and '0' otherwise.
                takePhoto(date,time,empName,location,longitude,latitude,id,deviceToken,uploadUrl);

            }catch (Exception e){
                e.printStackTrace();
            }


        }


        @JavascriptInterface
        public void takePicture(final String data) {

            try{
                // Uses the same eight-field format and upload-URL rules as capturePhoto. It
                // differs only in the camera screen it opens and in its result path.
                String date = data.split("@")[0];
                String time = data.split("@")[1];
                String empName = data.split("@")[2];
                String location = data.split("@")[3];
                String longitude = data.split("@")[4];
                String latitude = data.split("@")[5];
                String id = data.split("@")[6];
                String deviceToken = data.split("@")[7];
                SharedPreferences sp = SharedPreferencesUtils.getInstance(HcmWebViewForDangwu.this,"setService",13);
                String address = sp.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = sp.getString("port", NeuStringPostRequest.PORT);
                String path = sp.getString("path", NeuStringPostRequest.PATH);
                String safe =  sp.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = sp.getBoolean("ischecked", false);
                String uploadUrl;
                if(safeBtnIsChecked){
                    uploadUrl = "https://"+address;
                    if(!"".equals(safe)){
                        uploadUrl = uploadUrl + ":"+safe;
                    }
                }else{
                    uploadUrl = "http://"+address;
                    if(!"".equals(port)){
                        uploadUrl = uploadUrl + ":"+port;
                    }
                }
                if(!"".equals(path)){
                    uploadUrl +="/"+path;
                }
                uploadUrl +="/mobWebApp/restServiceConfigForApp.do";

                // Opens TakeWaterCameraActivity for request code 14. The page receives the
                // returned "fileId" extra through getReturnFileId.
                takeWaterPhoto(date,time,empName,location,longitude,latitude,id,deviceToken,uploadUrl);

            }catch (Exception e){
                e.printStackTrace();
            }


        }






        /**
         * 检测GPS、网络定位和基站信息是否可用
         *
         * @return "3" 均不可用;"2" 无基站信息;"1" GPS和网络定位均关闭;"0" 正常
         */
        @JavascriptInterface
        public String getGPSStatus() {

            // The checks run in a fixed order. For example, GPS on with no cell location returns
            // "2", not "0". A cell location with both providers off returns "1". A cell location
            // with at least one provider on returns "0".
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            //GPS定位
            boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //网络定位
            boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            CellLocation location = null;
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            // Without the needed permission this throws SecurityException. location then stays
            // null, so the result can only be "3" or "2".
            try {
                location = telephonyManager.getCellLocation();
            } catch (SecurityException e) {
                //应用缺少ACCESS_COARSE_LOCATION权限
                e.printStackTrace();
            }

            if (!gps && !network && location == null) { //任何定位都不可用
                return "3";
            }
            if (location == null) {//相同区域AP不能进行网络定位（基站探测也是不可用的）
                return "2";
            }

            if (!gps && !network) { //GPS定位和网络定位均不可用,基站探测定位和位置服务均适用
                return "1";
            }

            return "0";
        }

        /**
         * 获取当前所连接的wifiMac
         *
         * @return 服务没开 或者 无的话 都是null
         */
        @JavascriptInterface
        public String getConnectedWifiMacAddress() {
            // Returns the BSSID of the access point the phone is joined to, not the phone's own
            // hardware address. It is null when there is no connection.
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info.getBSSID() != null ? info.getBSSID() : null;
        }

        /**
         * 判断是否已经连上wifi，没有的话就询问用户是否打开wifi
         */
        @JavascriptInterface
        public void ifConnectedWifi(){
            final WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = wifiManager.getConnectionInfo();

            // A null BSSID counts as "not connected". The confirmation dialog is built on the UI
            // thread because this method runs on the bridge thread.
            if(info.getBSSID() == null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(HcmWebViewForDangwu.this).setTitle("提示")
                                .setMessage("需要链接wifi打卡，确认开启wifi吗？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        wifiManager.setWifiEnabled(true);

                                        arg0.dismiss();
                                    }
                                })
                                .create().show();
                    }
                });
            }

        }

        @JavascriptInterface
        public void setBadgeNumber(String total) {
            // Null or empty input is ignored. Any other value must be decimal integer text, or
            // Integer.parseInt throws NumberFormatException. The parsed count is applied through
            // mInstance.
            if(total == null || total.equals("")){
                return ;
            }
            ShortcutBadger.applyCount(mInstance, Integer.parseInt(total));
        }

        // 刷新角标
        @JavascriptInterface
        public void refreshBadgeNumber(String changeNumber) {
            if(changeNumber == null || changeNumber.equals("")){
                return ;
            }
            // Unlike setBadgeNumber, the parsed value goes to refreshCount instead of applyCount.
            // The same null, empty and integer rules apply.
            ShortcutBadger.refreshCount(mInstance, Integer.parseInt(changeNumber));
        }


        @JavascriptInterface
        public String getDeviceId() {

            {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                String deviceId;

                try {
                    // Returns the telephony device identifier. On SecurityException it returns an
                    // empty string instead of throwing, so the page sees "" when the permission
                    // check fails.
                    deviceId = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    //应用缺少READ_PHONE_STATE权限
                    e.printStackTrace();
                    deviceId = "";
                }

                return deviceId;
            }
        }


        @JavascriptInterface
        public void getLocation() {
            Logger.e("getLocation");
            // initLocation destroys any existing client first, so repeated calls restart location
            // rather than stacking clients. Fixes then arrive every 20 seconds through
            // locationListener until stopLocation or onDestroy.
            initLocation();
            startLocation();
        }

        @JavascriptInterface
        public void stopLocation() {
            Logger.e("stopLocation");
            // Only pauses the client and keeps it. The next getLocation builds a fresh client
            // anyway.
            stopGPSLocation();
        }


    }










    //定位
    private void initLocation(){
        // Order matters here: the old client is torn down, then a new client gets its options and
        // listener, and a new GeocodeSearch is registered. getAddress later relies on that
        // GeocodeSearch existing.
        destroyLocation();
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Continuous high-accuracy mode: network timeout 30000 ms, interval 20000 ms, address
        // lookup on, Wi-Fi scanning on, caching on, sensors off. setLocationProtocol is a static
        // call, so the protocol setting applies to every client in the process, not only this
        // option object.
        AMapLocationClientOption mOption = new AMapLocationClientOption();


        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //不优先使用GPS定位
        mOption.setGpsFirst(false);

        //设置定位超时时间
        mOption.setHttpTimeOut(30000);

        //设置连续定位的间隔时间
        mOption.setInterval(20000);
        //设置返回地址信息，默认为true
        mOption.setNeedAddress(true);

        //设置是否只定位一次,默认为false
        mOption.setOnceLocation(false);

        //不等待最近一次高精度的定位结果
        mOption.setOnceLocationLatest(false);

        //设置网络请求协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        //设置是否使用传感器
        mOption.setSensorEnable(false);

        //设置是否主动扫描WIFI
        mOption.setWifiScan(true);

        //设置是否开启缓存
        mOption.setLocationCacheEnable(true);

        //设置语言
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

        return mOption;
    }

    /**
     * 启动定位
     */
    private void startLocation(){



        //设置定位参数
        locationClient.setLocationOption(locationOption);

        // 启动定位
        locationClient.startLocation();
    }
    /**
     * 停止定位
     */
    private void stopGPSLocation(){
        // Null-safe, so calling stopLocation before any getLocation does nothing.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     */
    private void destroyLocation(){
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            stopGPSLocation();
            // Both fields are set to null after onDestroy, so later stop calls do nothing and the
            // next initLocation builds everything from scratch.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(final AMapLocation location) {

            // Results are handled on the UI thread because every branch ends in mWebView.loadUrl,
            // and WebView methods must be called on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    try{
                        if(null != location) {

                            // There are three outcomes. A fix with an address calls
                            // setLocation(longitude, latitude, address, '0', GPS status text). A
                            // fix without an address starts a reverse-geocode request that answers
                            // later. A failed fix sends empty coordinates with '-1' and the
                            // location detail. Longitude always comes first in setLocation calls
                            // made here.
                            if(location.getErrorCode() == 0){//可在其中解析amapLocation获取相应内容。
                                if(location.getAddress()!=null&&!"".equals(location.getAddress())){
                                    StringBuffer sb = new StringBuffer();

                                    sb.append("javascript:setLocation('")
                                            .append(location.getLongitude())//获取经度
                                            .append("','")
                                            .append(location.getLatitude())//获取纬度
                                            .append("','")
                                            .append(location.getAddress())//地址
                                            .append("','0','")
                                            .append(getGPSStatusString(location.getLocationQualityReport().getGPSStatus()))
                                            .append("')");
                                    mWebView.loadUrl(sb.toString());
                                }else{

                                    // LatLonPoint takes latitude first, the opposite of
                                    // setLocation's argument order. onRegeocodeSearched swaps them
                                    // back when building its call.
                                    latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                                    getAddress(latLonPoint);

                                }
                            } else {
                                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                                StringBuffer sb = new StringBuffer();



                                sb.append("javascript:setLocation('")
                                        .append("")
                                        .append("','")
                                        .append("")
                                        .append("','")
                                        .append("")
                                        .append("','-1','")
                                        .append(location.getLocationDetail())
                                        .append("')");
                                mWebView.loadUrl(sb.toString());

                            }

                        } else {
                            mWebView.loadUrl("javascript:setLocation('','','','-1','定位失败，location is null')");
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }



                }
            });

        }
    };


    /**
     * 发起逆地理编码请求
     */
    public void getAddress(final LatLonPoint latLonPoint) {

        // Returns at once. The answer arrives through onRegeocodeSearched, which only happens if
        // initLocation registered this activity on geocoderSearch.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地理编码回调，未使用
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int rCode) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try{

                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (result != null && result.getRegeocodeAddress() != null
                                && result.getRegeocodeAddress().getFormatAddress() != null) {


                            StringBuffer sb = new StringBuffer();
                            sb.append("javascript:setLocation('")
                                    .append(latLonPoint.getLongitude())
                                    .append("','")
                                    .append(latLonPoint.getLatitude())
                                    .append("','")
                                    .append(result.getRegeocodeAddress().getFormatAddress())
                                    .append("','0','")
                                    .append("")
                                    .append("')");
                            mWebView.loadUrl(sb.toString());

                        } else {
                            Log.d("解析失败",String.valueOf(rCode));

                            StringBuffer sb = new StringBuffer();
                            sb.append("javascript:setLocation('")
                                    .append(latLonPoint.getLongitude())
                                    .append("','")
                                    .append(latLonPoint.getLatitude())
                                    .append("','")
                                    .append("")
                                    .append("','-1','")
                                    .append(rCode)
                                    .append("')");
                            mWebView.loadUrl(sb.toString());
                        }
                    } else {
                        Log.d("解析失败",String.valueOf(rCode));

                        StringBuffer sb = new StringBuffer();
                        sb.append("javascript:setLocation('")
                                .append(latLonPoint.getLongitude())
                                .append("','")
                                .append(latLonPoint.getLatitude())
                                .append("','")
                                .append("")
                                .append("','-1','")
                                .append(rCode)
                                .append("')");
                        mWebView.loadUrl(sb.toString());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });





    }




    /**
     * Called from the bridge thread. The "flag" extra comes from cameraIsCanUse, which opens and
     * releases the camera at that moment. Request code 11 ties the result to getReturnStatus in
     * onActivityResult.
     */
    public void takePhoto(String date,String time,String empName,String location,String longitude,
                          String latitude,String id,String deviceToken,String url){
        Intent intent = new Intent(HcmWebViewForDangwu.this, WaterCameraActivity.class);
        intent.putExtra("date",date);
        intent.putExtra("time",time);
        intent.putExtra("empName",empName);
        intent.putExtra("location",location);
        intent.putExtra("longitude",longitude);
        intent.putExtra("latitude",latitude);
        intent.putExtra("id",id);
        intent.putExtra("deviceToken",deviceToken);
        intent.putExtra("uploadUrl",url);
        intent.putExtra("flag",cameraIsCanUse());

        startActivityForResult(intent, 11);
    }

    /**
     * A black FrameLayout whose onTouchEvent returns true for every event, so touches on it never
     * reach the views behind it.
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


    /**
     * Sends the same extras as takePhoto but opens TakeWaterCameraActivity with request code 14,
     * whose result carries a file id.
     */
    public void takeWaterPhoto(String date,String time,String empName,String location,String longitude,
                          String latitude,String id,String deviceToken,String url){
        Intent intent = new Intent(HcmWebViewForDangwu.this, TakeWaterCameraActivity.class);
        intent.putExtra("date",date);
        intent.putExtra("time",time);
        intent.putExtra("empName",empName);
        intent.putExtra("location",location);
        intent.putExtra("longitude",longitude);
        intent.putExtra("latitude",latitude);
        intent.putExtra("id",id);
        intent.putExtra("deviceToken",deviceToken);
        intent.putExtra("uploadUrl",url);
        intent.putExtra("flag",cameraIsCanUse());

        startActivityForResult(intent, 14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is first offered to PhotoPicker and FileChooser, whatever its request code,
        // so their pickers can finish. After that, the branches below match only their own codes.
        super.onActivityResult(requestCode, resultCode, intent);

        PhotoPicker.handleResult(requestCode, resultCode, intent);
        FileChooser.handleResult(this, requestCode, resultCode, intent);


        if(requestCode == 11)
        {
            if (resultCode == Activity.RESULT_OK) {

                try{
                    mWebView.loadUrl("javascript:getReturnStatus('1')");
                }catch (Exception e){
                    e.printStackTrace();
                }


            } else {

                mWebView.loadUrl("javascript:getReturnStatus('0')");
            }
        }

        if(requestCode == 14)
        {
            if (resultCode == Activity.RESULT_OK) {

                try{

                    // A missing "fileId" extra is appended as the text "null", so the page
                    // receives getReturnFileId('null'). A null intent throws inside the try and
                    // sends nothing.
                    String fileId = intent.getStringExtra("fileId");
                    StringBuffer sb = new StringBuffer();
                    sb.append("javascript:getReturnFileId('").append(fileId).append("')");
                    mWebView.loadUrl(sb.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }


            } else {

                mWebView.loadUrl("javascript:getReturnFileId('')");
            }
        }


        if (requestCode == 1111) {
            if (uploadFile != null) {
                // A cancel or an empty result gives null. uploadFiles then receives null instead
                // of an empty array, which WebView reads as "nothing chosen".
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                uploadFile.onReceiveValue(result);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
                uploadFiles = null;
            }
        }


        // When the user comes back from location settings with both providers still off, the
        // settings screen opens again. This repeats until a provider is on or the activity goes
        // away.
        if(requestCode == REQUEST_CODE_LOCATION_SETTINGS )
        {
            if(!isLocationEnable(HcmWebViewForDangwu.this)){

                setLocationService();
            }

        }



    }



    /**
     * Probes the default camera by opening it and writing its own parameters back. Camera.open()
     * returns null on a device without a back-facing camera, so getParameters throws and the
     * result is false. If release fails after a successful open, the method still returns true.
     */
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
     * 获取文件选择Intent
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
     * 创建选择器Intent
     */
    private Intent createChooserIntent(Intent... intents) {
        // The varargs array becomes EXTRA_INITIAL_INTENTS, which adds entries to the chooser list
        // alongside the apps matched by EXTRA_INTENT.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");
        return chooser;
    }

    /**
     * Intents for the camera
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent();
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }


    /**
     * Methods the page calls by name through the DWebView bridge. The ones taking a
     * CompletionHandler answer the page asynchronously by calling complete with a JSON or plain
     * string.
     */
    class DSBridge {

        @JavascriptInterface
        public void downloadFile  (Object msg) {
            // The message must be JSON that maps onto DownloadFileBeanGongHui. Its url is handed
            // to openBrowser and is not downloaded here.
            DownloadFileBeanGongHui downloadFileBean= GsonUtil.fromJson(msg.toString(), DownloadFileBeanGongHui.class);

            openBrowser(HcmWebViewForDangwu.this,downloadFileBean.url);
        }

        @JavascriptInterface
        public void photoChooserByBase64(Object msg, final CompletionHandler<String> handler)
        {
            String params = msg.toString();
            Log.d("调用原生方法1","1111" + params);
            // The JSON message replaces the shared uploadFileBean, which holds the upload target.
            // The picker allows one photo, only the first is compressed and uploaded, and an empty
            // pick is reported as a null fileJson through uploadFileAndCallback.
            uploadFileBean = GsonUtil.fromJson(params, UploadFileBean.class);

            //处理拍照与上传
            PhotoPicker
                    .get()
                    .size(1)
                    .callback(new PhotoPickerCallback() {
                        @Override
                        public void onPickerOver(final List<Photo> photo_list) {
                            Log.d("调用原生方法1","上传");
                            if (photo_list != null && photo_list.size() != 0) {
                                File compressFile = CompressUtils.compress(new File(photo_list.get(0).getSourcePath()),HcmWebViewForDangwu.this);
                                uploadFileAndCallback(compressFile, handler);

                            } else {

                                uploadFileAndCallback(null, handler);
                            }
                        }
                    })
                    .show(HcmWebViewForDangwu.this);

        }


        @JavascriptInterface
        public void openGallery(Object msg, final CompletionHandler<String> handler)
        {
            String params = msg.toString();
            Log.d("调用原生方法","1111" + params);
            // Follows exactly the same parse, pick, compress and upload path as
            // photoChooserByBase64, including the one-photo limit.
            uploadFileBean = GsonUtil.fromJson(params, UploadFileBean.class);

            //处理拍照与上传
            PhotoPicker
                    .get()
                    .size(1)
                    .callback(new PhotoPickerCallback() {
                        @Override
                        public void onPickerOver(final List<Photo> photo_list) {
                            Log.d("调用原生方法","上传");
                            if (photo_list != null && photo_list.size() != 0) {
                                File compressFile = CompressUtils.compress(new File(photo_list.get(0).getSourcePath()),HcmWebViewForDangwu.this);
                                uploadFileAndCallback(compressFile, handler);

                            } else {

                                uploadFileAndCallback(null, handler);
                            }
                        }
                    })
                    .show(HcmWebViewForDangwu.this);

        }


        @JavascriptInterface
        public void fileChooserByBase64(Object msg, final CompletionHandler<String> handler) {
            String params = msg.toString();
            // Unlike the photo pickers, the chosen file is uploaded uncompressed. It still goes
            // through the 20 MB check in uploadFileAndCallback.
            uploadFileBean = GsonUtil.fromJson(params, UploadFileBean.class);

            FileChooser
                    .get()
                    .callback(new FileChooser.Callback() {
                        @Override
                        public void onOver(String file_path) {

                            if (TextUtils.isEmpty(file_path)) {
                                uploadFileAndCallback(null, handler);
                            } else {
                                File compressFile = new File(file_path);
                                uploadFileAndCallback(compressFile, handler);
                            }
                        }
                    })
                    .open(HcmWebViewForDangwu.this);
        }


        @JavascriptInterface
        public void goBack(Object msg, CompletionHandler<String> handler)  {
            Logger.e("goBack返回了");
            // Closes the whole activity rather than stepping back in web history. The handler is
            // never completed.
            finish();
        }


        @JavascriptInterface
        public void qrCodeTrainCloud(Object msg, CompletionHandler<String> handler)  {
            Logger.e("qrCodeTrain");

            String params = msg.toString();

            // The message text is passed as the "token" extra to the scanner, started with request
            // code 1023.
            Intent intent = new Intent(HcmWebViewForDangwu.this,QRScanNewActivity.class);
            intent.putExtra("token", params);
            startActivityForResult(intent, 1023);
        }

        @JavascriptInterface
        public void getCode(Object appId, CompletionHandler<String> handler)  {
            String params = appId.toString();
            Log.d("H5返回的appid",params);
            // The appId is forwarded to getAPPCode, which completes the handler only when the
            // server reports success.
            getAPPCode(params,handler);
        }

        @JavascriptInterface
        public void openWebViewDangwu(Object param)  {

            String params = param.toString();
            Log.d("党委地址",params);
            // Opens the URL in a separate HcmWebViewForNormal screen with canGoBack set to true.
            // This activity stays underneath.
            Intent intent = new Intent();
            intent.setClass(HcmWebViewForDangwu.this, HcmWebViewForNormal.class);
            intent.putExtra("url",params);
            intent.putExtra("canGoBack",true);
            startActivity(intent);

        }


        @JavascriptInterface
        public void saveQRCode(Object param, final CompletionHandler<String> handler)  {

            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DangJianYun";
            // The name is the current time formatted as yyyyMMddHHmmss plus .png, so two saves in
            // the same second get the same name. Files go to a DangJianYun folder at the external
            // storage root.
            String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png";

            StringToQRCode.saveQRCode(String.valueOf(param), path, fileName, new StringToQRCode.SaveCallback() {
                @Override
                public void callback(File file) {
                    // With no handler the callback returns before the toast, so the user gets no
                    // feedback. Otherwise the page receives {"msg": ..., "path": ...}, with an
                    // empty path on failure.
                    if (handler == null) {
                        return;
                    }
                    Map<String, String> data = new HashMap<>();
                    if (file == null) {
                        data.put("msg", "保存失败");
                        data.put("path", "");
                        ToastUtils.show("保存失败");
                    } else {
                        ToastUtils.show("保存成功");
                        data.put("msg", "保存成功");
                        data.put("path", file.getPath());
                    }
                    handler.complete(JSON.toJSONString(data));
                }
            });
        }

        @JavascriptInterface
        public void saveImageToGallery(String param, final CompletionHandler<String> handler)  {

            // The param must be a JSON object with a "url" field. Glide decodes that URL to a
            // Bitmap. On success it is saved as a JPEG at quality 100; on failure a toast is
            // shown. Both outcomes dismiss this call's own loading dialog, and the handler is
            // never completed.
            JSONObject jsonObject = JSON.parseObject(param);
            String url = jsonObject.getString("url");

            AndroidLoadingDialog loadingDialog = new AndroidLoadingDialog();
            loadingDialog.setOnTouchOutside(true);
            loadingDialog.show(HcmWebViewForDangwu.this.getFragmentManager(), "AndroidLoadingDialog");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(HcmWebViewForDangwu.this)
                            .asBitmap()
                            .load(url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    loadingDialog.dismiss();
                                    ImageSaveUtil.saveAlbum(HcmWebViewForDangwu.this, resource, Bitmap.CompressFormat.JPEG, 100, true);
                                    Toast.makeText(HcmWebViewForDangwu.this, "图片已经保存至相册", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    loadingDialog.dismiss();
                                    Toast.makeText(HcmWebViewForDangwu.this, "图片下载失败，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });
        }


        @JavascriptInterface
        public void saveImageBase64ToGallery(Object imgData)  {

            // The text must be Base64 image data. base64ToPicture decodes it, and the Bitmap is
            // saved as a JPEG at quality 100 before the toast.
            String params = imgData.toString();
            Log.d("图片base64数据",params);
            final AndroidLoadingDialog loadingDialog = new AndroidLoadingDialog();
            loadingDialog.setOnTouchOutside(true);
            loadingDialog.show(HcmWebViewForDangwu.this.getFragmentManager(), "AndroidLoadingDialog");

            ImageSaveUtil.saveAlbum(HcmWebViewForDangwu.this, base64ToPicture(params), Bitmap.CompressFormat.JPEG, 100, true);
            Toast.makeText(HcmWebViewForDangwu.this, "图片已经保存至相册", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getLoginInfo(Object msg)  {
            // Returns the same fixed failure JSON whatever the input.
            return "{\"msg\":\"获取失败\"}";
        }


    }





    /**
     * Set by onShowCustomView and used by onKeyDown to tell WebView to leave full-screen video.
     */
    WebChromeClient.CustomViewCallback mCallback;






    private void setStatusBarVisibility(boolean visible) {
        // setFlags with FLAG_FULLSCREEN as the mask changes only that bit. visible true clears it
        // (flag 0), and false sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void openFileChooseProcess() {

        // Shows a system chooser for any openable type with request code 1111. The pick reaches
        // the page through uploadFiles in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择文件"), 1111);
    }

    /**
     * 切换横竖屏
     */
    private void fullScreen() {
        // 横竖屏切换
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Checks run in this order. A file over 20 MB only shows a toast. A null handler stops here. A
     * null file completes with fileJson set to null. A file with no uploadUrl in uploadFileBean
     * completes nothing. Only the last path uploads, and the page is answered only when the upload
     * ends.
     */
    private void uploadFileAndCallback(File compressFile, final CompletionHandler<String> handler) {
        if (compressFile != null) {
            double size = CompressUtils.getFileOrFilesSize(compressFile.getPath(), CompressUtils.SIZETYPE_MB);
            if (size > 20) {
                ToastUtils.show("文件不能超过20MB");
                return;
            }
        }
        if (handler == null) {
            return;
        }

        final JSONObject data = new JSONObject();
        if (compressFile ==null){

            // fastjson leaves null map values out by default, so the page receives {} rather than
            // a fileJson key.
            data.put("fileJson", null);
            handler.complete(JSON.toJSONString(data));
        } else {
            if (uploadFileBean != null && !TextUtils.isEmpty(uploadFileBean.uploadUrl)) {

                NetLoading.getInstance().show(HcmWebViewForDangwu.this,"正在上传");
                RequestParams requestParams = new RequestParams(uploadFileBean.uploadUrl);
                requestParams.addHeader("x-access-token", uploadFileBean.token);

                Map<String, File> fileMap = new HashMap<>();
                fileMap.put("file", compressFile);
                // The map has a single "file" entry, so this adds exactly one multipart field
                // named "file".
                for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                    requestParams.addBodyParameter(entry.getKey(), entry.getValue().getAbsoluteFile());
                }
                requestParams.setConnectTimeout(15 * 1000);


                //大于10MB的文件按大小延长读取超时
                if (CompressUtils.getFileOrFilesSize(compressFile.getPath(), CompressUtils.SIZETYPE_MB)>10){

                    // The cast binds before the multiplication. For example, 14.7 MB gives
                    // (int)14.7 = 14, and 14 × 5 × 1000 = 70000 ms. Files of 10 MB or less get a
                    // flat 40000 ms.
                    requestParams.setReadTimeout((int)CompressUtils.getFileOrFilesSize(compressFile.getPath(), CompressUtils.SIZETYPE_MB)*5 * 1000);

                }else{
                    requestParams.setReadTimeout(40 * 1000);
                }

                requestParams.setMultipart(true);
                x.http().post(requestParams, new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        // On success fileJson holds the raw server response text. Error and cancel
                        // send null instead. Each path hides the NetLoading overlay.
                        data.put("fileJson", result);
                        Log.d("调用原生方法1+上传结果数据1", JSON.toJSONString(data));
                        handler.complete(JSON.toJSONString(data));
                        NetLoading.getInstance().hide();

                    }

                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        data.put("fileJson", null);
                        handler.complete(JSON.toJSONString(data));
                        NetLoading.getInstance().hide();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        data.put("fileJson", null);
                        handler.complete(JSON.toJSONString(data));
                        NetLoading.getInstance().hide();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

        }


    }

    //系统调用浏览器：
    public void openBrowser(Context context,String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // Checks for a handler before starting, so a URL no app can open gives a toast instead of
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {// 防止没有安装的情况
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }


    private void getAPPCode(String appId, final CompletionHandler<String> handler){
        IdeaApiService service = RetrofitHelper.getApiService();
        Map<String,String> requestMap = new HashMap<>();

        requestMap.put("appId",appId);

        // The request is tied to the activity lifecycle and shows a progress bar. It runs on an io
        // thread and delivers on the main thread. The handler gets the response data only when
        // isSuccess is true; otherwise nothing here answers the page.
        service.getCode(requestMap)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<String>>() {
                    @Override
                    public void onSuccess(BasicResponse<String> basicResponse) {
                        if (basicResponse.isSuccess()) {

                            handler.complete(basicResponse.getData());

                        }
                    }
                });
    }

    public Bitmap base64ToPicture(String imgBase64){
        // BitmapFactory returns null when the decoded bytes are not an image, and that null is
        // what saveAlbum receives.
        byte[] b = Base64.decode(imgBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }



    /**
     * Asks the server for the current Android version and, when it differs, shows a dialog whose
     * two buttons both exit the process. doInBackground does the network POST, and onPostExecute
     * parses the reply on the UI thread.
     */
    private class FeedGetVersionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sp = SharedPreferencesUtils.getInstance(HcmWebViewForDangwu.this,"setService",13);
            String address = sp.getString("address", NeuStringPostRequest.HTTPUTL);
            String port = sp.getString("port", NeuStringPostRequest.PORT);
            String safe = sp.getString("safe", NeuStringPostRequest.PORT);
            String path = sp.getString("path", NeuStringPostRequest.PATH);
            safeBtnIsChecked = sp.getBoolean("ischecked", false);
            String uploadUrl;
            // In secure mode the port stored under "safe" is always appended. The http branch
            // leaves out an empty port. Path handling is the same in both branches.
            if(safeBtnIsChecked){
                uploadUrl = "https://"+address+":"+safe;
                if(!"".equals(path)){
                    uploadUrl +="/"+path;
                }
            }else{
                uploadUrl = "http://"+address;
                if(!"".equals(port)){
                    uploadUrl = uploadUrl + ":"+port;
                }
                if(!"".equals(path)){
                    uploadUrl +="/"+path;
                }
            }
            uploadUrl +="/mobApp/getAndroidVersion.do";

            HttpPost request = new HttpPost(uploadUrl);
            List<NameValuePair> nvps = new ArrayList<>();

            HttpResponse response = null;

            try {
                HttpClient httpClient = null;
                // In secure mode the "safe" port is parsed with Integer.valueOf and registered for
                // both schemes. Non-numeric text throws NumberFormatException, which the last
                // catch absorbs, so the task returns null.
                if(safeBtnIsChecked){
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Integer.valueOf(safe)));
                    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), Integer.valueOf(safe)));
                    HttpParams httpParams = new DefaultHttpClient().getParams();
                    ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                    httpClient = new DefaultHttpClient(connManager, httpParams);
                }else{
                    httpClient = new DefaultHttpClient();
                }

                // Posts an empty form body with an explicit UTF-8 form content type.
                request.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));

                request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

                response = httpClient.execute(request);
                // 判断是够请求成功
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // Only HTTP 200 returns the body. Any other status or exception returns null,
                    // and onPostExecute skips null.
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
                    // The reply must look like {"data":{"version","description","url"}}. A missing
                    // key throws JSONException, which is caught, and no dialog appears.
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    org.json.JSONObject dataObject = jsonObject.getJSONObject("data");
                    String version = dataObject.getString("version");
                    String description = dataObject.getString("description");
                    final String url = dataObject.getString("url");
                    //如果不是当前版本则弹出提示
                    if (!"".equals(getVersion(mInstance)) && !getVersion(mInstance).equals(version))
                    {
                        // "是" opens the url in an external app and then exits. "否" exits as well.
                        // Both call onDestroy directly before System.exit(0).
                        DialogHelper.Confirm(mInstance, "检查更新", description, "是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(url);
                                intent.setData(uri);
                                mInstance.startActivity(intent);
                                onDestroy();
                                System.exit(0);
                            }
                        }, "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDestroy();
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
     * Returns versionName from the package info, or an empty string if the package lookup fails.
     */
    public static String getVersion(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true when either the network or the GPS provider is enabled.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider
                = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider
                = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) return true;
        return false;
    }

    /**
     * 跳转GPS设置
     */
    private void setLocationService() {
        // Uses REQUEST_CODE_LOCATION_SETTINGS so that onActivityResult checks the providers again
        // when the user comes back.
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void openGPSSettings() {
        // Shows a bottom-aligned dialog with one neutral button that leads to the location
        // settings loop.
        AlertDialog alertDialog = new AlertDialog.Builder(HcmWebViewForDangwu.this).create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.setMessage("位置服务不可用，请进入“设置”检查。");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLocationService();
            }
        });
        alertDialog.show();
    }

    /**
     * 获取GPS状态的字符串
     *
     * @param statusCode GPS状态码
     */
    private String getGPSStatusString(int statusCode) {
        String str = "";
        // Maps the quality-report GPS codes to user-facing text. Any code not listed yields an
        // empty string.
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

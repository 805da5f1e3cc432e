/*
 * Hosts a web page in a DWebView and lets the page drive native features through three registered
 * JavaScript objects: photo capture, Wi-Fi and location checks, badge counts, WeChat sharing,
 * downloads, uploads and QR scanning. JavascriptInterface methods run on a WebView background
 * thread, so UI work is posted to the shared handler as numbered messages or wrapped in
 * runOnUiThread. Results go back to the page by loading javascript: URLs such as setLocation,
 * getReturnStatus and getReturnFileId. Activities started for a result are told apart by request
 * code in onActivityResult. Location needs initLocation before startLocation, and onCreate also
 * starts a background version check that may show an update prompt.
 */
package com.talvano.hcm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.qrcode.QRScanActivity;
import com.talvano.hcm.shortcutbadger.ShortcutBadger;
import com.talvano.hcm.utils.DialogHelper;
import com.talvano.hcm.utils.DownUtil;
import com.talvano.hcm.utils.PermissionUtils;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.talvano.hcm.utils.UploadUtil;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;
import com.loading.dialog.AndroidLoadingDialog;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Full-screen web activity that also serves as the AMap reverse-geocode listener, so geocoding
 * results arrive in onRegeocodeSearched on this instance.
 */
public class HcmWebViewForX5 extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Black container that swallows every touch, so nothing under it reacts while it is on screen.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context context) {
            super(context);
            // Fills the container with the platform's black so any area not covered by its child
            // shows black.
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Returning true consumes every touch event here, so touches never reach views behind
            // the container.
            return true;
        }

    }

    /**
     * 初始化webview
     */
    private DWebView mWebView;
    private TextView mTitleText;
    private AndroidLoadingDialog loadingDialog;
    private FrameLayout flVideoContainer;
    private RelativeLayout relativeLayout;
    /**
     * Page address, first read from the "url" extra and then overwritten on each in-page
     * navigation that shouldOverrideUrlLoading handles.
     */
    private String weburl;
    private IWXAPI api;

    private View customView;
    private FrameLayout fullscreenContainer;
    /**
     * Set when the page enters full-screen video; the back key calls onCustomViewHidden on it to
     * leave that mode.
     */
    WebChromeClient.CustomViewCallback mCallback;
    /**
     * Set by the page through message 5; only the exact string "1" makes the title-bar back button
     * step back in web history instead of returning to MainNativeActivity.
     */
    private String returnButtonFlag = null;
    /**
     * Static handle to the most recently created instance, used by the badge bridges and the
     * version-check dialog; it stays null until onCreate runs.
     */
    private static HcmWebViewForX5 mInstance = null;

    private long firstTime = 0;
    private boolean safeBtnIsChecked = false; // 是否支持Https

    /**
     * 定位设置界面请求码
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 567;

    /**
     * Gives other classes the last instance stored by onCreate, or null if none has been created
     * yet.
     */
    public static HcmWebViewForX5 Instance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_x5);

        // Stored before anything else so code that reaches the activity through Instance() or
        // mInstance during setup finds it.
        mInstance = this;
        preinitX5WebCore();
        // The WeChat API object created here is the one sendToWeixin later uses to send its
        // requests.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        flVideoContainer = findViewById(R.id.flVideoContainer);
        final TextView returnButton = findViewById(R.id.leftButton);
        Button setButton = findViewById(R.id.rightButton);
        setButton.setVisibility(View.GONE);
        mTitleText = findViewById(R.id.titleText);
        mWebView = findViewById(R.id.hcmWebView);
        relativeLayout = findViewById(R.id.relativeLayoutTitle);
        // The loading dialog opens right away and is closed in onPageFinished, so it covers the
        // first page load.
        loadingDialog = new AndroidLoadingDialog().setOnTouchOutside(true);
        loadingDialog.show(getFragmentManager(), "AndroidLoadingDialog");
        //加载字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/FZLTHJW.TTF");
        mTitleText.setTypeface(typeface);

        final WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        // Every load bypasses the HTTP cache, so each visit fetches fresh content from the server.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setJavaScriptEnabled(true); //支持js脚本
        mWebSettings.setSupportZoom(false);
        //以下是与文件相关（读取本地文件）
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);
        // Fixing text zoom at 100 keeps page text at the size the page defines, whatever the
        // system font scale is.
        mWebSettings.setTextZoom(100);
        //焦点相关
        mWebView.setFocusableInTouchMode(true);
        //编码方式
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setFocusable(true);
        mWebView.setClickable(true);
        mWebView.setHapticFeedbackEnabled(true);
        mWebView.requestFocus(View.FOCUS_DOWN);
        //接受从intent传过来的值
        Intent intent = getIntent();
        // May be null if the launching intent has no "url" extra; the value is passed unchanged to
        // loadUrl at the end of onCreate.
        weburl = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        // The launcher's "name" extra is only a placeholder title; onReceivedTitle and
        // onPageFinished replace it with the page title.
        mTitleText.setText(name);
        //检查权限
        PermissionUtils.checkSelfPermission(this, this);
        //将h5界面交给webViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            //页面跳转时回调这个方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Three routes: tel: links become handler message 2, mailto: links message 3, and
                // every other URL loads in this same WebView; returning true in each case means
                // the WebView never opens an outside browser for these links.
                if (!url.startsWith("tel:")) {
                    if (!url.startsWith("mailto:")) {
                        // Remembering the URL keeps weburl in step with the page now shown.
                        weburl = url;
                        view.loadUrl(url);
                        return true;
                    } else {
                        //执行发邮件的操作
                        Message message = new Message();
                        message.what = 3;
                        message.obj = url;
                        handler.sendMessage(message);
                        return true;
                    }
                } else {
                    //执行打电话的操作
                    Message message = new Message();
                    message.what = 2;
                    message.obj = url;
                    handler.sendMessage(message);
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with an invalid certificate
                // never renders and normally ends in the error path instead.
                handler.cancel();
            }
            //网页加载完毕回调
            @Override
            public void onPageFinished(WebView view, String url) {
                // The isAdded check keeps dismiss from running when the loading dialog is not
                // attached, for example on later page loads after the first dismissal.
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                mWebView.requestFocus();
                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);
                super.onPageFinished(view, url);

                // A non-empty document title replaces the header text; an empty one leaves the
                // previous title in place.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mTitleText.setText(title);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            //网页加载失败时回调
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The header switches to the error text and the bundled error.html replaces the
                // failed page; onKeyDown checks for that exact URL.
                mTitleText.setText("出错了");
                view.loadUrl("file:///android_asset/error/error.html");
            }
        });
        /**
         * WebChromeClient
         * 辅助WebView处理JavaScript的对话框、文件选择、网站title、全屏视频等
         */
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored so onActivityResult, request code 1111, can hand back the
                // chosen file; returning true tells the WebView the chooser is handled here.
                HcmWebViewForX5.this.uploadFiles = filePathCallback;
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
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // Entering video full screen flips orientation, hides the WebView and puts the
                // video view into flVideoContainer with the screen kept on.
                fullScreen();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mWebView.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                // Keeping the callback lets the back key end full screen from onKeyDown.
                mCallback = customViewCallback;
                flVideoContainer.setKeepScreenOn(true);
                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView: fullScreen flips the orientation back, the WebView
                // returns and the video view is removed from the container.
                fullScreen();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                flVideoContainer.setKeepScreenOn(false);
                mWebView.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();
                super.onHideCustomView();
            }
        });
        /**
         * 监听下载功能
         */
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved in-app; the URL goes to whichever app handles
                // ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        /**
         * 监听返回按钮
         */
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With returnButtonFlag "1" the button only steps back in web history; any other
                // value, including null, opens MainNativeActivity and finishes this screen.
                if ("1".equals(returnButtonFlag)) {
                    mWebView.goBack(); //回退上一个页面
                } else {
					Intent mainIntent = new Intent();
					mainIntent.setClass(HcmWebViewForX5.this, MainNativeActivity.class);
					startActivity(mainIntent);

					finish(); //退出当前视图
                }
            }
        });

        // Registered before loadUrl so the first page already sees them; the page reaches these
        // objects as mobiledemo and JSBridgeModule.
        mWebView.addJavascriptInterface(new JavaScriptinterface(this), "mobiledemo");
        mWebView.addJavascriptInterface(new HCMBridgeModule(this, mWebView), "JSBridgeModule");
		// The DSBridge methods are added through the DWebView's own object registration, separate
		// from the two addJavascriptInterface objects.
		mWebView.addJavascriptObject(new DSBridge(),null);
        /**
         * 5.0以上初始cookie
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies are off by default in WebView, so they are
            // switched on for this view explicitly.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView.loadUrl(weburl);
        mWebView.requestFocus(); //获取焦点
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The version check runs off the main thread; its result is handled in onPostExecute.
        new FeedGetVersionTask().execute();
        super.onStart();
    }

    /**
     * 设置返回键操作
     * 返回前一个页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled; every other key and action returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A hidden WebView means video full screen is active, so back exits full screen
                // through mCallback instead of leaving the page.
                if (mWebView.getVisibility() == View.GONE) {
                    mCallback.onCustomViewHidden();
                    return false;
                }
                if (mWebView.canGoBack()) {
                    // From the bundled error page, back leaves the screen instead of stepping
                    // through history.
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
        }
        // Returning false lets the system handle the event as well.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and location updates are stopped and
        // released after it.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
        // destroyLocation does nothing if initLocation never ran, because locationClient is still
        // null.
        destroyLocation(); // 停止定位
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Methods the page can call through the DWebView bridge; goBack and qrCodeTrain repeat the
     * JavaScriptinterface versions, and getCode answers asynchronously.
     */
    class DSBridge {
		@JavascriptInterface
		public void goBack() {
			//返回上一个历史界面
			Logger.e("goBack返回了");
			HcmWebViewForX5.this.finish();
		}
		@JavascriptInterface//这里一定要加这个注解
		public void qrCodeTrain(String token) {
			Logger.e("qrCodeTrain");
			Intent intent = new Intent(HcmWebViewForX5.this, QRScanActivity.class);
			intent.putExtra("token", token);
			// The token travels to QRScanActivity as an extra, and the scanner is started for a
			// result under request code 1023.
			startActivityForResult(intent, 1023);
		}
		@JavascriptInterface
        public void getCode(Object args, final CompletionHandler<String> handler) {
			String appId = args.toString();
			Log.d("H5返回的appid", appId);
            getAPPCode(appId, handler);

        }
    }

    /**
     * Requests a code for the given app id from the server and completes the page's handler with
     * it; nothing is completed when the request fails or the response does not report success.
     */
    private void getAPPCode(String appId, final CompletionHandler<String> handler) {
		IdeaApiService service = RetrofitHelper.getApiService();
		Map<String, String> map = new HashMap<>();
		map.put("appId", appId);
		Observable<BasicResponse<String>> ob = service.getCode(map);
		// The request runs on the io scheduler with a progress bar and is delivered on the main
		// thread; bindToLifecycle ties the subscription to this activity's lifecycle.
		ob.compose(bindToLifecycle())
				.compose(ProgressUtils.applyProgressBar(this))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DefaultObserver<BasicResponse<String>>() {
					@Override
					public void onSuccess(BasicResponse<String> basicResponse) {
						// Only a response that reports success completes the handler with its
						// data; otherwise the page receives no reply.
						if (basicResponse.isSuccess()) {
							String code = basicResponse.getData();
							handler.complete(code);
						}
					}
				});
    }


    /**
     * JSBridge 供h5调用
     */
    public class JavaScriptinterface {
        Context mContext;
        /**
         * downUtil and uploadUtil hold the most recent transfer; each new call replaces the
         * previous object.
         */
        DownUtil downUtil;
        UploadUtil uploadUtil;
        public JavaScriptinterface(Context c) {
            mContext = c;
        }
        //退出当前界面，返回上一个界面
        @JavascriptInterface//这里一定要加这个注解
        public void goBack() {
            //返回上一个历史界面
            Logger.e("goBack返回了");
            // Closing the activity is the whole "go back" here; the WebView history is not used.
            HcmWebViewForX5.this.finish();
        }
        //手机拨号
        @JavascriptInterface
        public void makePhoneCall(String phoneNum) {
            //调用拨打电话功能
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            intent.setData(Uri.parse("tel:"+phoneNum));
            startActivity(intent);
        }

        @JavascriptInterface
        public void qrCodeTrain(String token) {
            Logger.e("qrCodeTrain");
            // Same as the DSBridge version but also logs the token; request code 1023 is reused.
            Log.d("扫描token", token);
            Intent intent = new Intent(HcmWebViewForX5.this, QRScanActivity.class);
            intent.putExtra("token", token);
            startActivityForResult(intent, 1023);
        }

        //设置标题栏背景色
        @JavascriptInterface
        public void clickOnAndroid(int redcolor, int greencolor, int bluecolor, String title) {
            // Colours travel as three ints in a Bundle, and handler case 1 turns them into
            // Color.rgb on the UI thread, e.g. 255,0,0 makes the title bar red.
            Message m = new Message();
            m.what = 1;
            Bundle b = new Bundle();
            b.putInt("redcolor", redcolor);
            b.putInt("greencolor", greencolor);
            b.putInt("bluecolor", bluecolor);
            // An empty title is replaced with the default text "通讯录"; a null title is stored as
            // null.
            if ("".equals(title)) {
                b.putString("title", "通讯录");
            } else {
                b.putString("title", title);
            }

            m.setData(b);
            handler.sendMessage(m);
        }
        //用户超时，注销重新登录
        @JavascriptInterface
        public void loginOutTime() {
            // Message 4 sends the user to LoginActivity and closes every other tracked activity,
            // this one included.
            Message m = new Message();
            m.what = 4;
            handler.sendMessage(m);
        }
        //return键显示
        @JavascriptInterface
        public void returnButton(String flag) {
            // The flag is applied in handler case 5 and then decides what the title-bar back
            // button does.
            Message m = new Message();
            m.obj = flag;
            m.what = 5;
            handler.sendMessage(m);
        }

        @JavascriptInterface
        public void touchSetButton() {
            // Message 6 opens MoreActivity from the UI thread.
            Message m = new Message();
            m.what = 6;
            handler.sendMessage(m);
        }
        //断点下载,参数downLoadUrl@filePath
        @JavascriptInterface
        public void downLoad(String params) {
            // The input is "downloadUrl@filePath"; the text before the first '@' is the URL and
            // the text after it, up to any next '@', is the path, and a string with no '@' throws
            // here.
            String downLoadUrl = params.split("@")[0];
            String filePath = params.split("@")[1];
            //开启多线程下载，费时操作放在子线程中
            downUtil = new DownUtil(downLoadUrl, filePath, 3);
            // The download runs on a new thread so the bridge call returns at once; failures are
            // only printed.
            new Thread(){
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
        //断点上传，参数filePath@uploadUrl
        @JavascriptInterface
        public void uploadFile(String params) {
            // Split the same way as downLoad but in reverse order, "filePath@uploadUrl", and the
            // upload also runs on its own thread.
            String filePath = params.split("@")[0];
            String uploadUrl = params.split("@")[1];
            //开启多线程断点上传，费时操作放在子线程中
            uploadUtil = new UploadUtil(filePath, uploadUrl);
            new Thread(){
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
        //调用自定义拍照，上传到服务器
        @JavascriptInterface
        public void capturePhoto(final String params) {
            // The page sends eight '@'-separated fields in fixed order: date, time, name,
            // location, longitude, latitude, id, device token; fewer fields throw, the catch
            // prints it and no camera opens.
            try {
                String strDate = params.split("@")[0];
                String strTime = params.split("@")[1];
                String uname = params.split("@")[2];
                String location = params.split("@")[3];
                String longitude = params.split("@")[4];
                String latitude = params.split("@")[5];
                String id = params.split("@")[6];
                String deviceToken = params.split("@")[7];
                //拼接完整url
                SharedPreferences setservice = SharedPreferencesUtils.getInstance(HcmWebViewForX5.this, "setService", 13);
                String address = setservice.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = setservice.getString("port", NeuStringPostRequest.PORT);
                String path = setservice.getString("path", NeuStringPostRequest.PATH);
                // The https port also falls back to NeuStringPostRequest.PORT, the same default
                // the http port uses.
                String safe = setservice.getString("safe", NeuStringPostRequest.PORT);
                // The https switch is written into the shared field, so this call also changes
                // what FeedGetVersionTask later reads from the field.
                safeBtnIsChecked = setservice.getBoolean("ischecked", false);

                String url;
                if (safeBtnIsChecked) {
                    url = "https://"+address;
                    if (!"".equals(safe)) {
                        // https地址 + : + https端口
                        url = url + ":" + safe;
                    }
                } else {
                    url = "http://"+address;
                    if (!"".equals(port)) {
                        //http地址 + : + http端口
                        url = url + ":" + port;
                    }
                }
                if (!"".equals(path)) {
                    url = url + "/" + path;
                    //http://address:port/path/
                }
                url = url + "/mobWebApp/restServiceConfigForApp.do";
                // The assembled URL travels with the photo details to WaterCameraActivity, whose
                // result arrives under request code 11.
                takePhoto(strDate,strTime,uname,location,longitude,latitude,id,deviceToken, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //调用考勤打卡拍照，上传到服务器
        @JavascriptInterface
        public void takePicture(final String params) {
            // Parses the same eight fields and builds the same URL as capturePhoto; only the
            // camera screen and the reply differ.
            try {
                String strDate = params.split("@")[0];
                String strTime = params.split("@")[1];
                String uname = params.split("@")[2];
                String location = params.split("@")[3];
                String longitude = params.split("@")[4];
                String latitude = params.split("@")[5];
                String id = params.split("@")[6];
                String deviceToken = params.split("@")[7];
                SharedPreferences setservice = SharedPreferencesUtils.getInstance(HcmWebViewForX5.this, "setService", 13);
                String address = setservice.getString("address", NeuStringPostRequest.HTTPUTL);
                String port = setservice.getString("port", NeuStringPostRequest.PORT);
                String path = setservice.getString("path", NeuStringPostRequest.PATH);
                String safe = setservice.getString("safe", NeuStringPostRequest.PORT);
                safeBtnIsChecked = setservice.getBoolean("ischecked", false);

                String url;
                if (safeBtnIsChecked) {
                    url = "https://"+address;
                    if (!"".equals(safe)) {
                        // https地址 + : + https端口
                        url = url + ":" + safe;
                    }
                } else {
                    url = "http://"+address;
                    if (!"".equals(port)) {
                        //http地址 + : + http端口
                        url = url + ":" + port;
                    }
                }
                if (!"".equals(path)) {
                    url = url + "/" + path;
                    //http://address:port/path/
                }
                url = url + "/mobWebApp/restServiceConfigForApp.do";
                // Opens TakeWaterCameraActivity under request code 14, whose result returns a file
                // id to the page.
                takeWaterPhoto(strDate,strTime,uname,location,longitude,latitude,id,deviceToken, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getGPSStatus() {
            // Returns a status string: "3" when GPS and network are off and no cell info is
            // available, "2" when only cell info is missing, "1" when only both providers are off,
            // "0" otherwise.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            TelephonyManager tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = null;
            try {
                // Reading cell location can throw SecurityException without permission;
                // cellLocation then stays null and the result becomes "2" or "3".
                cellLocation = tele.getCellLocation();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            String status = "0";
            // Example: GPS off, network off and a cell present skip the first two tests and give
            // "1"; any enabled provider plus a cell gives "0".
            if (!gpsProvider && !networkProvider && null == cellLocation) {
                status = "3"; // GPS与网络定位均关闭，且没有基站信息
            } else if (null == cellLocation) {
                status = "2"; // 没有基站信息
            } else if (!gpsProvider && !networkProvider) {
                status = "1"; // GPS与网络定位均关闭
            } else {
                status = "0"; // 定位状态正常
            }
            return status;
        }

        // 获取连接的wifi的mac地址
        @JavascriptInterface
        public String getConnectedWifiMacAddress() {
            // Returns the BSSID of the connected access point, which is the access point's MAC
            // address rather than the phone's.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String mac = "";
            if (wifiInfo.getBSSID() != null) {
                mac = wifiInfo.getBSSID();
            } else {
                // Null here tells the page there is no current Wi-Fi connection.
                return null;
            }
            return mac;
        }
        // 判断用户是否连接wifi
        @JavascriptInterface
        public void ifConnectedWifi() {
            final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A null BSSID is taken as not connected, and the user is asked whether to switch
            // Wi-Fi on.
            if (wifiInfo.getBSSID() == null) {
                // The dialog is built on the UI thread because this bridge method runs on a
                // WebView background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(HcmWebViewForX5.this)
                                .setTitle("提示")
                                .setMessage("需要链接wifi打卡，确认开启wifi吗？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm button only turns the Wi-Fi radio on;
                                        // joining a network is left to the system.
                                        wifiManager.setWifiEnabled(true);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void setBadgeNumber(String totalNumber) {
            // Sets the launcher badge to an absolute count; null or empty input is ignored, and
            // non-numeric text makes parseInt throw NumberFormatException.
            if (totalNumber != null && !totalNumber.equals("")) {
                ShortcutBadger.applyCount(HcmWebViewForX5.mInstance, Integer.parseInt(totalNumber));
            }
        }

        @JavascriptInterface
        public void refreshBadgeNumber(String changeNumber) {
            if (changeNumber != null && !changeNumber.equals("")) {
                // Passes a change amount rather than a total to ShortcutBadger.refreshCount, with
                // the same empty and non-numeric handling as setBadgeNumber.
                ShortcutBadger.refreshCount(HcmWebViewForX5.mInstance, Integer.parseInt(changeNumber));
            }
        }

        @JavascriptInterface
        public String getDeviceId() {
            // Returns "" when permission is missing, because SecurityException is caught;
            // otherwise whatever getDeviceId returns.
            String imei = "";
            //首先是电话管理服务
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            return imei;
        }

        // 分享到微信
        @JavascriptInterface
        public void sendToWeixin(String msgText, String type) {
            //初始化一个WXTextObject对象
            WXTextObject textObj = new WXTextObject();
            textObj.text = msgText;
            //用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = msgText;
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id, so two calls in the
            // same millisecond would share one.
            req.transaction = String.valueOf(System.currentTimeMillis());  //transaction字段用于唯一标识一个请求
            req.message = msg;
            // Type "1" shares to a chat session and any other value to the timeline; a null type
            // throws on equals.
            if (type.equals("1")) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            //调用api接口发送数据到微信
            api.sendReq(req);
        }

        //获取位置信息
        @JavascriptInterface
        public void getLocation() {
            // Each call rebuilds the client through initLocation and starts it; updates keep
            // arriving through setLocation until stopLocation is called.
            initLocation();
            startLocation();
        }

        //停止定位
        @JavascriptInterface
        public void stopLocation() {
            // Pauses updates but keeps the client, which is only freed by destroyLocation.
            stopGPSLocation();
        }
    }

    /**
     * 获取app version
     */
    public static String getVersion(Context context) {
        // Returns the installed versionName, or "" if the package lookup fails; onPostExecute
        // skips the update prompt when it gets "".
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

	/**
	 * 查看手机是否打开GPS服务
	 * true表示开启
	 *
	 * @param ctx 上下文
	 * @return true 表示开启
	 */
	public static final boolean isLocationEnable(Context ctx) {
		// Returns true when either the network or the GPS provider is enabled; both must be off
		// for false.
		LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return networkProvider || gpsProvider;
	}

    /**
     * 跳转GPS设置界面
     */
    private void setLocationService() {
        // Started for a result so onActivityResult can check providers again when the user comes
        // back.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    /**
     * 手动开通GPS
     */

    private void openGPSSettings() {
        // Bottom-aligned dialog with one neutral button that opens the system location settings.
        final AlertDialog tipDialog = new AlertDialog.Builder(this).create();
        final Window window = tipDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        tipDialog.setMessage("位置服务不可用，请进入“设置”检查。");
        tipDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        //选择GPS
                        setLocationService();
                    }
                });
        tipDialog.show();
    }

    /**
     * 设置状态栏是否显示
     */
    private void setStatusBarVisibility(boolean isVisible) {
        // setFlags with FLAG_FULLSCREEN as the mask sets the flag when the bar is to be hidden and
        // clears it with 0 when it is to be shown.
        int flag = isVisible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 单文件选择回调
     */
    private ValueCallback<Uri> uploadFile;

    /**
     * 多文件选择回调
     */
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Any MIME type is accepted, and the picked file returns under request code 1111 to the stored
     * file callback.
     */
    private void openFileChooseProcess() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		startActivityForResult(Intent.createChooser(i, "选择文件"), 1111);
    }

    /**
     * 调用相机拍照
     * @param strDate 拍照日期
     * @param strTime 拍照时间
     * @param uname  员工姓名
     * @param location 拍照位置
     * @param longitude 经度
     * @param latitude 纬度
     * @param id 唯一id
     * @param deviceToken 设备标识
     * @param uploadUrl 上传服务器地址
     */
    public void takePhoto(String strDate, String strTime, String uname, String location,
                          String longitude, String latitude, String id, String deviceToken,
                          String uploadUrl) {
        // Packs the photo details and upload URL into extras for WaterCameraActivity; the result
        // comes back under request code 11.
        Intent intent = new Intent(HcmWebViewForX5.this, WaterCameraActivity.class);
        intent.putExtra("date", strDate);
        intent.putExtra("time", strTime);
        intent.putExtra("empName", uname);
        intent.putExtra("location", location);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("id", id);
        intent.putExtra("deviceToken", deviceToken);
        intent.putExtra("uploadUrl", uploadUrl);
        // cameraIsCanUse opens and releases the camera before the launch, so the camera screen
        // learns whether the camera could be opened.
        intent.putExtra("flag", cameraIsCanUse());
        startActivityForResult(intent, 11);
    }
    /**
     * 调用考勤打卡拍照
     * @param strDate 拍照日期
     * @param strTime 拍照时间
     * @param uname  员工姓名
     * @param location 拍照位置
     * @param longitude 经度
     * @param latitude 纬度
     * @param id 唯一id
     * @param deviceToken 设备标识
     * @param uploadUrl 上传服务器地址
     */
    public void takeWaterPhoto(String strDate, String strTime, String uname, String location,
                          String longitude, String latitude, String id, String deviceToken,
                          String uploadUrl) {
        // Same extras as takePhoto but for TakeWaterCameraActivity under request code 14, which
        // answers with a file id.
        Intent intent = new Intent(HcmWebViewForX5.this, TakeWaterCameraActivity.class);
        intent.putExtra("date", strDate);
        intent.putExtra("time", strTime);
        intent.putExtra("empName", uname);
        intent.putExtra("location", location);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("id", id);
        intent.putExtra("deviceToken", deviceToken);
        intent.putExtra("uploadUrl", uploadUrl);
        intent.putExtra("flag", cameraIsCanUse());
        startActivityForResult(intent, 14);
    }
    //处理js接口及页面跳转发来的消息
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created as a field while the activity is built on the main thread, so
            // every message below runs on the UI thread; message codes 1 to 6 match the senders
            // above and unknown codes are ignored.
            switch (msg.what) {
                case 1://标题栏修改颜色
                    Bundle b = msg.getData();
                    int redcolor = b.getInt("redcolor");
                    int greencolor = b.getInt("greencolor");
                    int bluecolor = b.getInt("bluecolor");
                    // Only the three colour ints are applied; they go to the title bar's
                    // RelativeLayout.
                    relativeLayout.setBackgroundColor(Color.rgb(redcolor, greencolor, bluecolor));
                    break;
				case 2:
					// Viewing a tel: URI with ACTION_VIEW opens the dialer; SecurityException is
					// caught and printed.
					Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg.obj));
					try {
						startActivity(callIntent);
					} catch (SecurityException e) {
						e.printStackTrace();
					}
					break;
                case 3://跳转到发送邮件界面
                    // ACTION_SENDTO with the mailto: URI opens a mail app with the address filled
                    // in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse((String) msg.obj));
                    startActivity(intent);
                    break;
                case 4://退出app
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(HcmWebViewForX5.this, LoginActivity.class);
                    startActivity(loginIntent);
                    // Every activity in the application's list that is not a LoginActivity is
                    // finished, so only the login screen remains.
                    for(Activity activity:HCMMainApplication.getInstance().activitys){
                        if (!(activity instanceof LoginActivity)) {
                            activity.finish();
                        }
                    }
                    break;
                case 5://return 事件
                    // Stored on the UI thread, the same thread where the return button reads it.
                    returnButtonFlag = (String) msg.obj;
                    break;
                case 6:
                    // Opens MoreActivity for the page's settings button.
                    Intent moreIntent = new Intent();
                    moreIntent.setClass(HcmWebViewForX5.this, MoreActivity.class);
                    startActivity(moreIntent);
                    break;
                default:
                    break;
            }
        }
    };
    //版本更新请求
    private class FeedGetVersionTask extends AsyncTask<String, Void, String> {
        /**
         * Builds the server URL from preferences like the photo bridges, posts an empty form to
         * getAndroidVersion.do and returns the body on HTTP 200, or null otherwise.
         */
        protected String doInBackground(String... params) {
            SharedPreferences setservice = SharedPreferencesUtils.getInstance(HcmWebViewForX5.this, "setService", 13);
            String address = setservice.getString("address", NeuStringPostRequest.HTTPUTL);
            String port = setservice.getString("port", NeuStringPostRequest.PORT);
            String safe = setservice.getString("safe", NeuStringPostRequest.PORT);
            String path = setservice.getString("path", NeuStringPostRequest.PATH);
            safeBtnIsChecked = setservice.getBoolean("ischecked", false);

            String url;
            // Unlike the photo bridges, the https branch appends ':' and the https port without
            // checking whether it is empty.
            if (safeBtnIsChecked) {
                // https地址 + : + https端口
                url = "https://" + address + ":" + safe;
            } else {
                url = "http://"+address;
                if (!"".equals(port)) {
                    //http地址 + : + http端口
                    url = url + ":" + port;
                }
            }
            if (!"".equals(path)) {
                url = url + "/" + path;
                //http://address:port/path/
            }
            url = url + "/mobApp/getAndroidVersion.do";

            // The form has no fields; the POST sends only an empty urlencoded body.
            HttpPost request = new HttpPost(url);
            List<NameValuePair> pairs = new ArrayList<>();
            try {
                HttpClient httpClient = null;
                // For https both schemes are registered on the https port; Integer.valueOf throws
                // on an empty or non-numeric port, which the generic catch turns into a null
                // result.
                if (safeBtnIsChecked) {
                    /**
                     * 使用https传输
                     */
                    SchemeRegistry supportedSchemes = new SchemeRegistry();
                    //http scheme
                    supportedSchemes.register(new Scheme("http", PlainSocketFactory
                            .getSocketFactory(), Integer.valueOf(safe)));
                    //https schem
                    supportedSchemes.register(new Scheme("https",
                            SSLSocketFactory.getSocketFactory(), Integer.valueOf(safe)));
                    HttpParams httpParams = new DefaultHttpClient().getParams();
                    ClientConnectionManager conManager = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
                    httpClient = new DefaultHttpClient(conManager, httpParams);

                } else {
                    /**
                     * 使用http传输
                     */
                    httpClient = new DefaultHttpClient();
                }

                // Encodes the empty pair list as utf-8 and sets the matching form content type
                // header.
                request.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
                request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                HttpResponse response = httpClient.execute(request);
                // Any status other than 200 falls through to return null, so onPostExecute does
                // nothing.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null means no update check result; onPostExecute skips all work for it.
            return null;
        }

        protected void onPostExecute(String result) {
            // Expects a JSON body with a "data" object holding version, description and url; a
            // missing key throws JSONException and the catch ends the check silently.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String version = dataObject.getString("version");
                    String description = dataObject.getString("description");
                    final String url = dataObject.getString("url");
                    // Any difference counts as new, not only a higher number: installed "1.2" and
                    // server "1.3" prompt, and so would server "1.1"; equal strings show nothing.
                    if (!"".equals(getVersion(mInstance)) && !getVersion(mInstance).equals(version)) {
                        DialogHelper.Confirm(mInstance, "检查更新", description, "是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //打开新版本下载地址
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                mInstance.startActivity(intent);
                                // Confirming opens the download URL in another app and then ends
                                // this process with System.exit(0).
                                onDestroy();
                                System.exit(0);
                            }
                        }, "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining also ends the process, so a mismatched version always
                                // ends the app once a choice is made.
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
     * Checks whether the camera can be opened by opening it and writing its own parameters back;
     * any exception, including a busy camera, gives false.
     */
    public boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            // Camera.open with no argument opens the first back-facing camera and returns null if
            // there is none, in which case getParameters throws and the result is false.
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        // Releasing right away frees the camera for the camera activity launched next.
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
     * 高德定位
     */
    private AMapLocationClient locationClient = null;
    /**
     * Both the client and its options are null until initLocation and are set back to null by
     * destroyLocation.
     */
    private AMapLocationClientOption locationOption = null;
    private GeocodeSearch geocoderSearch; //地址解析搜索对象
    /**
     * Shared between the location listener and onRegeocodeSearched; the geocode reply reports
     * whatever point was stored here last.
     */
    private LatLonPoint latLonPoint; //定位获取到的经纬度，用于逆地理编码

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Any earlier client is destroyed first, so repeated getLocation calls never leave two
        // clients reporting at once.
        destroyLocation();
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationOption = getDefaultOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);

        // 构造GeocodeSearch对象，并设置监听
        geocoderSearch = new GeocodeSearch(this);
        // 设置回调
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High-accuracy mode with continuous updates (once-location off) and addresses requested,
        // so the listener normally gets an address without extra geocoding.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        // With once-location off, a fix is delivered about every 20000 ms until stopLocation or
        // destroyLocation.
        mOption.setInterval(20000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // The protocol is set through a static method, so it applies to every AMap location client
        // in the process, not only this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation location) {
            // The callback may come from a worker thread, and loadUrl must run on the WebView's UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null != location) {
                            //errCode等于0代表定位成功，其他的为定位失败
                            if (location.getErrorCode() == 0) {
                                // With an address the page gets setLocation(longitude, latitude,
                                // address, '0', GPS status text) straight away.
                                if (location.getAddress() != null && !"".equals(location.getAddress())) {
                                    StringBuffer sb = new StringBuffer().append("javascript:setLocation('")
                                            .append(location.getLongitude()).append("','")
                                            .append(location.getLatitude()).append("','")
                                            .append(location.getAddress()).append("','0','")
                                            .append(getGPSStatusString(location.getLocationQualityReport().getGPSStatus())).append("')");
                                    mWebView.loadUrl(sb.toString());
                                } else {
                                    //没有地址时通过经纬度逆地理编码获取
                                    latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                                    getAddress(latLonPoint);
                                }
                            } else {
                                //定位失败，返回错误描述
                                StringBuffer sb = new StringBuffer().append("javascript:setLocation('','','','-1','")
                                        .append(location.getLocationDetail()).append("')");
                                mWebView.loadUrl(sb.toString());
                            }
                        } else {
                            // A null location is reported to the page the same way as a failed
                            // fix, with status '-1'.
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
     * GPS状态码转为描述文字
     */
    private String getGPSStatusString(int gpsStatus) {
        // Maps the AMap quality-report GPS code to a Chinese message for the page's last
        // setLocation argument.
        String gpsStatusString = "";
        switch (gpsStatus) {
            case AMapLocationQualityReport.GPS_STATUS_OK:
                gpsStatusString = "GPS状态正常";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPROVIDER:
                gpsStatusString = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case AMapLocationQualityReport.GPS_STATUS_OFF:
                gpsStatusString = "手机GPS关闭，建议开启GPS，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_MODE_SAVING:
                gpsStatusString = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case AMapLocationQualityReport.GPS_STATUS_NOGPSPERMISSION:
                gpsStatusString = "应用没有GPS定位权限，建议开启gps定位权限";
                break;
            // Unknown codes give an empty string, so the page's last argument is empty rather than
            // missing.
            default:
                break;
        }
        return gpsStatusString;
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopGPSLocation() {
        // 停止定位
        if (null != locationClient) {
            // The null check makes stopping safe to call before getLocation or after
            // destroyLocation.
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // Stops, frees and nulls the client and its options so that the next initLocation starts
        // clean.
        if (null != locationClient) {
            stopGPSLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 地址解析
     *
     * @param latLonPoint 位置点信息
     */
    public void getAddress(final LatLonPoint latLonPoint) {

        // Queries the AMap geocoder asynchronously; the answer comes to onRegeocodeSearched on
        // this activity.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示位置点，第二个参数表示范围多少米，第三个参数表示坐标系
        geocoderSearch.getFromLocationAsyn(query);// 发起异步逆地理编码请求
    }

    /**
     * Reports the reverse-geocode result to the page with the same setLocation signature the
     * location listener uses.
     */
    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int rCode) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a success code with a non-null formatted address sends status '0'; an
                    // empty GPS status text is passed in that case.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (result != null && result.getRegeocodeAddress() != null
                                && result.getRegeocodeAddress().getFormatAddress() != null) {
                            StringBuffer sb = new StringBuffer().append("javascript:setLocation('")
                                    .append(latLonPoint.getLongitude()).append("','")
                                    .append(latLonPoint.getLatitude()).append("','")
                                    .append(result.getRegeocodeAddress().getFormatAddress()).append("','0','")
                                    .append("").append("')");
                            mWebView.loadUrl(sb.toString());

                        } else {
                            // A success code without an address still sends the coordinates, but
                            // with an empty address, status '-1' and the code as detail.
                            Log.d("解析失败", String.valueOf(rCode));
                            StringBuffer sb = new StringBuffer().append("javascript:setLocation('")
                                    .append(latLonPoint.getLongitude()).append("','")
                                    .append(latLonPoint.getLatitude()).append("','")
                                    .append("").append("','-1','")
                                    .append(rCode).append("')");
                            mWebView.loadUrl(sb.toString());
                        }
                    } else {
                        // Any failure code from the geocoder takes the same shape: coordinates,
                        // empty address, '-1' and the numeric code.
                        Log.d("解析失败", String.valueOf(rCode));
                        StringBuffer sb = new StringBuffer().append("javascript:setLocation('")
                                .append(latLonPoint.getLongitude()).append("','")
                                .append(latLonPoint.getLatitude()).append("','")
                                .append("").append("','-1','")
                                .append(rCode).append("')");
                        mWebView.loadUrl(sb.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only reverse geocoding is requested in this class, so this forward-geocode callback does
     * nothing.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    private void preinitX5WebCore() {
        // Starts X5 environment setup only when its core is not yet initialized, with no callback
        // for the result.
        if (!QbSdk.isTbsCoreInited()) {// X5内核尚未初始化
            QbSdk.initX5Environment(this, null);// 初始化X5环境
        }
    }

    /**
     * Match-parent width and height, for a child that should cover its whole parent.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private void fullScreen() {
        // Flips the requested orientation: portrait goes to landscape and anything else to
        // portrait, so the hide call after a show call restores the starting orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 处理拍照、文件选择及定位设置界面的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code: 11 and 14 from the camera screens, 1111 from the file
        // chooser, and the location settings code.
        super.onActivityResult(requestCode, resultCode, data);

        // The page's getReturnStatus receives '1' when the camera screen returns RESULT_OK and '0'
        // for any other result, cancel included.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                try {
					mWebView.loadUrl("javascript:getReturnStatus('1')");
				} catch (Exception e) {
					e.printStackTrace();
				}
            }else{
				mWebView.loadUrl("javascript:getReturnStatus('0')");
			}
        }
        // A successful run passes the returned fileId to getReturnFileId; any other result passes
        // an empty string.
        if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                try {
					String fileId = data.getStringExtra("fileId");
					// If data is null, reading fileId throws and the catch prints it, so the page
					// gets no call.
					mWebView.loadUrl("javascript:getReturnFileId('" + fileId + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
				mWebView.loadUrl("javascript:getReturnFileId('')");
			}
        }

        // Whichever file callback is pending receives the chosen Uri, or null on cancel or missing
        // data, and is then cleared so the next chooser starts fresh.
        if (requestCode == 1111) {
            if (uploadFile != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadFile.onReceiveValue(result);
                uploadFile = null;
            }
			if (uploadFiles != null) {
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				// The multi-file callback expects an array, so a single pick is wrapped as a
				// one-element array and a cancel stays null.
				uploadFiles.onReceiveValue(result == null ? null : new Uri[]{result});
				uploadFiles = null;
			}
        }
		// Returning from settings with both providers still off opens the settings screen again,
		// and keeps doing so until one is enabled.
		if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
			// GPS定位
			if(!isLocationEnable(this)) {
				// 打开系统设置的GPS
				setLocationService();
			}
		}
    }

    /**
     * 创建包含相机选项的文件选择器
     */
    private Intent createDefaultOpenableIntent() {
        // Builds a chooser that lists the camera intent as an extra option and puts the
        // get-any-file request in EXTRA_INTENT.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * 创建选择器
     */
    private Intent createChooserIntent(Intent... intents) {
        // The given intents become EXTRA_INITIAL_INTENTS, the extra entries shown in the chooser
        // next to the main intent.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);

        chooser.putExtra(Intent.EXTRA_TITLE, "选择文件");

        return chooser;
    }

    /**
     * 创建拍照输出到DCIM/browser-photos的Intent
     */
    private Intent createCameraIntent() {
        // The intent asks for the photo to be written to a new time-stamped file in
        // DCIM/browser-photos.
        Intent mCameraIntent = new Intent();

        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +  File.separator + "browser-photos");
        // mkdirs creates the folder and any missing parents; if it already exists the call just
        // returns false.
        cameraDataDir.mkdirs();
        // Naming the file by the current time in milliseconds gives each shot its own file, e.g.
        // 1700000000000.jpg.
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis()
                + ".jpg";
        mCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return mCameraIntent;
    }
}

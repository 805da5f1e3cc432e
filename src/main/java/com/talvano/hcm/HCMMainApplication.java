/*
 * Sets up process-wide services when the app process starts and exposes them through static
 * accessors. onCreate stores this instance in static fields. It then starts the HTTP helper, the
 * lock-pattern helper, xUtils, the IWXAPI registration, a Volley request queue with a disk image
 * cache that uses it, the file downloader, the logger and HMSAgent, and finally requests a push
 * token. Other code reads shared state through this class: the request queue, the user and refresh
 * tokens, a cached JSON string and a list of activities. These accessors only return values after
 * onCreate has run or a setter has been called.
 */
package com.talvano.hcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.talvano.hcm.net.ImageCacheManager;
import com.talvano.hcm.utils.rxJava.HttpUtils;
import com.talvano.hcm.wav.view.LockPatternUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.xutils.x;

public class HCMMainApplication extends MultiDexApplication {

    public static final String TAG = "com.talvano.hcm";

    // 磁盘图片缓存大小，默认10M
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    // 缓存图片格式
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    // 缓存图片质量
    private static int DISK_IMAGECACHE_QUALITY = 100;// PNG 是无损耗，这里设置没有用。
    /**
     * Assigned in onCreate, so getContext returns null until the Application has been created.
     */
    public static Context context;
    private static HCMMainApplication mInstance = null;
    /**
     * Held only in memory through the static accessors, so it is lost when the process ends.
     */
    private static String mCashAppJson = null;
    private static String refreshToken = null;
    public IWXAPI api;
    private static final String  APP_ID = "YOUR_APP_ID";
    private static final String  APP_KEY = "YOUR_APP_KEY";
    /**
     * Newest first, because addActivity inserts at index 0.
     */
    public LinkedList<Activity> activitys = new LinkedList<Activity>();
    private RequestQueue requestQueue;
    private String userToken;//用户token

    /**
     * Throws NullPointerException when getExternalFilesDir returns null, which Android does when
     * shared storage is unavailable; it also needs getInstance to have been set by onCreate.
     */
    public static String getRootDir() {
        File externalFilesDir = getInstance().getExternalFilesDir(null);
        Objects.requireNonNull(externalFilesDir);
        return externalFilesDir.getPath();
    }

    public static HCMMainApplication getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The static context is assigned before any SDK setup, so getContext already works while
        // the SDKs below initialise.
        context = this;
        HttpUtils.init(this);
        mInstance = this;

        mLockPatternUtils = new LockPatternUtils(this);
        x.Ext.init(this);

        regToWx();
        init();
        Log.d("app", " onViewInitFinished is " + QbSdk.getTbsVersion(this));
        FileDownloader.setup(this);
        initLogger();
        HMSAgent.init(this);
        getToken();
    }

    private LockPatternUtils mLockPatternUtils;

    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    private void init() {

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Must follow the queue creation above, because createImageCache passes the requestQueue
        // field to the image cache, which would otherwise receive null.
        createImageCache();
    }

    private void createImageCache() {
        ImageCacheManager.getInstance().init(this,
                this.getPackageCodePath(), DISK_IMAGECACHE_SIZE,
                DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY,
                ImageCacheManager.CacheType.DISK, requestQueue);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public static String getCashAppJson() {
        return mCashAppJson;
    }

    public static void setCashAppJson(String cashAppJson) {
        mCashAppJson = cashAppJson;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static void setRefreshToken(String refreshToken) {
        HCMMainApplication.refreshToken = refreshToken;
    }

/*  华为*/
    private void getToken() {
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                // A result code of 0 is treated as success; any other code is only logged and the
                // request is not retried.
                if (rtnCode != 0) {
                    Log.e("华为rtnCode===", String.valueOf(rtnCode));
                }
            }
        });
    }

    /**
     * Returns true only when a running process entry has this process's pid and a name equal to
     * the package name, which marks the main process; any other process gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void regToWx(){
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }
    private void preinitX5WebCore() {
        // Starts X5 setup only when the core is not already initialised and passes no callback, so
        // completion is not observed here.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.initX5Environment(this, null);
        }
    }

    public void addActivity(Activity activity) {
        activitys.add(0, activity);
    }

	/*
	 * 初始化日志记录工具
	 */
    private void initLogger() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().tag("hcm").build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }


}

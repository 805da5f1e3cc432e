/*
 * Static helpers for the push SDK. They read the app key and encrypt key from manifest meta-data.
 * They build server URLs from the XmlConfigUtil config or from an address passed by the caller,
 * and they return config flags with fixed fallbacks when no config exists. They also check network
 * and storage state, and they keep a stop-push flag in the "cloudpush" SharedPreferences. The
 * device token, the connection URL and the no-argument debug flag are process-wide static fields:
 * the getters ignore their context and return only what the matching setter last stored, which is
 * null or false until then.
 */
package com.neusoft.saca.cloudpush.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.neusoft.saca.cloudpush.sdk.config.ServiceConfig;
import com.neusoft.saca.cloudpush.sdk.config.XmlConfigUtil;

import java.util.List;
import java.util.regex.Pattern;

public class CommonUtil {
    public static final String TAG = "CommonUtil";
    public static final String KEY_APP_KEY = "CLOUDPUSH_APPKEY";
    public static final String ENCRYPT_KEY = "CLOUDPUSH_ENCRYPT";
    public static final String MANUFACTURER_SEPERATOR = ":";
    private static String mDeviceToken;
    private static String mConnectionURL;
    private static boolean debug;
    private static boolean isStopPush = false;
    public static final String PREFS_NAME = "cloudpush";
    public static final String PREFS_STOP_PUSH = "stoppush";

    public static boolean isValidTagAndAlias(String s) {
        Pattern p = Pattern.compile("^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$");
        return p.matcher(s).matches();
    }

    /**
     * Returns null when the package lookup fails, when there is no meta-data, or when the key is
     * missing. Bundle.getString also gives null if the value is not stored as a String, for
     * example a meta-data value that is purely numeric.
     */
    public static String getAppKey(Context context) {
        String appkey = null;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = null;
            if (null != info) {
                meta = info.metaData;
            }
            if (null != meta) {
                appkey = meta.getString(KEY_APP_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appkey;
    }

    public static String getEncryptKey(Context context) {
        String encryptkey = null;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = null;
            if (null != info) {
                meta = info.metaData;
            }
            if (null != meta) {
                encryptkey = meta.getString(ENCRYPT_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return encryptkey;
    }

    public static String getUniqueId(Context context) {
        return PhoneStatusInfo.createUniqueDeviceId(context);
    }

    public static String getDeviceToken(Context context) {
        return mDeviceToken;
    }

    public static void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public static String getConnectionURL(Context context) {
        return mConnectionURL;
    }

    public static void setConnectionURL(String connectionURL) {
        mConnectionURL = connectionURL;
    }

    /**
     * A non-empty address always overrides the configured server URL, even though the config is
     * read first. With neither available, the result is null.
     */
    public static String getLoginURL(Context ct, String address) {
        ServiceConfig config = XmlConfigUtil.getConfig(ct);

        if (!StringUtil.isEmpty(address)) {
            return address;
        }

        if (config != null) {
            return config.getServerUrl();
        }

        return null;
    }

    public static boolean isSocket(Context context) {
        ServiceConfig config = XmlConfigUtil.getConfig(context);

        if (config != null) {
            return config.isSocket();
        }

        return false;
    }

    /**
     * The suffix is appended directly, so the base must end with "/": a base "X/" yields
     * "X/rest/anc/login". The isEmpty check means an empty base gives null here and in
     * getPasswordURL.
     */
    public static String getRegisterURL(Context ct, String address) {

        String url = getLoginURL(ct, address);

        if (!StringUtil.isEmpty(url)) {
            return url + "rest/anc/login";
        }

        return null;
    }

    public static String getPasswordURL(Context ct, String address) {

        String url = getLoginURL(ct, address);

        if (!StringUtil.isEmpty(url)) {
            return url + "rest/anc/passwd";
        }

        return null;
    }

    /**
     * This method and the two below test only for null, so an empty configured base yields the
     * bare suffix, such as "rest/anc/deregister", instead of null.
     */
    public static String getUnRegisterURL(Context ct, String address) {

        String url = getLoginURL(ct, address);

        if (url != null) {
            return url + "rest/anc/deregister";
        }

        return null;
    }

    public static String getAliasURL(Context ct, String address) {
        String url = getLoginURL(ct, address);
        if (url != null) {
            return url + "rest/aliasbind";
        }

        return null;
    }

    public static String getOfflineURL(Context ct, String address) {
        String url = getLoginURL(ct, address);
        if (url != null) {
            return url + "rest/anc/offlinemsg";
        }

        return null;
    }

    /**
     * Returns true when no config is found. This is separate from the debug field, which only
     * setDebugMode changes.
     */
    public static boolean debugMode(Context context) {
        ServiceConfig config = XmlConfigUtil.getConfig(context);

        if (config != null) {
            return config.isDebug();
        }

        return true;
    }

    public static boolean debugMode() {
        return debug;
    }

    /**
     * Only the exact string "1" turns auto-connect on when a config exists; with no config the
     * answer is true.
     */
    public static boolean autoConnect(Context context) {

        ServiceConfig config = XmlConfigUtil.getConfig(context);

        if (config != null) {
            return "1".equals(config.getAutoConnect());
        }

        return true;
    }

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    /**
     * Falls back to "Unknown" when this package's own info cannot be found.
     */
    public static String getVersion(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return "Unknown";
    }

    /**
     * Toast needs a thread with a Looper, so the toast is shown from the main thread's.
     */
    public static void showToast(final String toast, final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true if the active network is connected, or if the Wi-Fi network info reports
     * available. Otherwise the stored states decide: Wi-Fi not connected with mobile connected
     * gives true, and both not connected gives false. wifi is set only when Wi-Fi info exists but
     * is unavailable, so a missing Wi-Fi info always ends in the final false branch.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = true;
        ConnectivityManager cm = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            NetworkInfo.State mobile = null;
            NetworkInfo.State wifi = null;
            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni != null) {
                if (ni.isAvailable()) {
                    return true;
                } else {
                    wifi = ni.getState();
                }
            }

            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (ni != null) {
                mobile = ni.getState();
            }

            if (wifi != null && mobile != null
                    && NetworkInfo.State.CONNECTED != wifi
                    && NetworkInfo.State.CONNECTED == mobile) {
                isNetworkAvailable = true;
            } else if (wifi != null && mobile != null
                    && NetworkInfo.State.CONNECTED != wifi
                    && NetworkInfo.State.CONNECTED != mobile) {
                isNetworkAvailable = false;
            } else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
                isNetworkAvailable = true;
            } else {
                isNetworkAvailable = false;
            }
        }

        return isNetworkAvailable;
    }

    public static boolean isSdcardDB(Context context) {
        ServiceConfig config = XmlConfigUtil.getConfig(context);

        if (config != null) {
            return config.isSdcardDb();
        }

        return false;
    }

    public static boolean isWifiStatus(Context context) {
        ServiceConfig config = XmlConfigUtil.getConfig(context);

        if (config != null) {
            return config.isWifiStatus();
        }

        return true;
    }

    public static boolean isWeblink(String msg) {
        String httpurl = "http://";
        String httpsurl = "https://";
        if (msg.indexOf(httpurl) == 0 || msg.indexOf(httpsurl) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Unlike isNetworkAvailable, this tests isAvailable rather than isConnected on the active
     * network, and returns false for a null context.
     */
    public static boolean isNetWorkConnected(Context context) {

        boolean isConnected = false;
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                // 判断当前网络是否已经连接
                isConnected = true;
            }
        }
        return isConnected;
    }

    public static boolean isExitsSdcard() {
        // Only the MEDIA_MOUNTED state counts, so read-only mounted storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task only and returns the class name of the first entry's top activity. A
        // null list gives the empty string.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        String currentActivity = "";
        if (runningTaskInfos != null) {
            currentActivity = (runningTaskInfos.get(0).topActivity).getClassName();
        }

        return currentActivity;
    }

    public static String getHost(Context context) {

        ServiceConfig config = XmlConfigUtil.getConfig(context);

        if (config != null) {
            return config.getHost();
        }

        return null;
    }

    public static String getSslPubkey(Context context) {

        ServiceConfig config = XmlConfigUtil.getConfig(context);

        if (config != null) {
            return config.getSslPubkey();
        }

        return null;
    }

    public static String getDefaultManuFacturer(Context context) {

        ServiceConfig config = XmlConfigUtil.getConfig(context);

        if (config != null) {
            // Appends ":" to the configured value, so "abc" becomes "abc:". With no config the
            // result is the empty string, without a separator.
            return config.getDefaultManufacturer() + MANUFACTURER_SEPERATOR;
        }

        return "";
    }

    public static int getHeartbeatTime(Context context) {
        // A fixed 180000 ms (3 minutes) whatever the context; this differs from the 5-minute alarm
        // interval used by CloudPushAlarmImpl.
        return 180000;
    }

    public static boolean isSslVerify(Context context) {
        return false;
    }

    public static void setStopPush(Context context, boolean isStop) {
        SharedPreferences sharePreference = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        // The application context's preferences are used, so the flag is shared by every caller in
        // the app. commit writes synchronously, and its success result is ignored.
        SharedPreferences.Editor editor = sharePreference.edit();
        editor.putBoolean(PREFS_STOP_PUSH, isStop);
        editor.commit(); // 提交修改
    }

    public static boolean isStopPush(Context context) {
        SharedPreferences sharePreference = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        // Reads false when the flag has never been written.
        return sharePreference.getBoolean(PREFS_STOP_PUSH, false);
    }
}

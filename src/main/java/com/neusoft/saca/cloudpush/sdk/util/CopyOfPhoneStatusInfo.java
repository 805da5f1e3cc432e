/*
 * Builds a device identifier. It joins the IMEI, the Wi-Fi MAC address with colons removed, the
 * system serial from SystemProperties, and the Serial line of /proc/cpuinfo, each part present
 * followed by "_". It then hashes the result with MD5 into lowercase hex. getWifiStatus may turn
 * Wi-Fi on and block for up to about nine seconds while it waits for a MAC, so
 * createUniqueDeviceId can block for the same time.
 */
package com.neusoft.saca.cloudpush.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备信息采集，获取Mac，IMEI等信息
 */
public class CopyOfPhoneStatusInfo {
    /**
     * 未知参数数值
     */
    public static final String UNKNOWN = "Unknown";
    private static final String TAG = "PhoneStatusInfo";
    private static final int MAX_RETRY = 3;

    /**
     * 获取Wifi Mac地址
     */
    public static String getWifiStatus(Context context) {
        String result = null;
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wm.getConnectionInfo();
        WifiInfo conn = wm.getConnectionInfo();
        result = (conn == null) ? null : conn.getMacAddress();

        // With no MAC, Wi-Fi is switched on and polled up to MAX_RETRY = 3 times, 3 s apart, so
        // the call can block for about 9 s. An interrupt is logged and the polling goes on.
        if (TextUtils.isEmpty(result)) {
            wm.setWifiEnabled(true);
            for (int i = 0; i < MAX_RETRY; i++) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    CPLog.e(TAG, "getWifiStatus", e);
                }
                conn = wm.getConnectionInfo();
                result = (conn == null) ? null : conn.getMacAddress();
                if (!TextUtils.isEmpty(result)) {
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            return UNKNOWN;
        }
    }

    public static String createUniqueDeviceId(Context context) {
        CPLog.i(TAG, "createUniqueDeviceId_BEGIN");
        StringBuffer uniqueDeviceId = new StringBuffer();

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        String wlanMac = "";
        String serialNum = "";
        String cpuId = "";

        // The IMEI may be null; the TextUtils.isEmpty check below leaves out a null or empty IMEI.
        imei = tm.getDeviceId();
        wlanMac = getWifiStatus(context);

        // The placeholder text, spelled as it stands, replaces UNKNOWN, so that a missing MAC
        // still adds a fixed part to the token.
        if (UNKNOWN.equals(wlanMac))
            wlanMac = "unkown-mac";

        try {
            // The hidden SystemProperties.get(String) is called by reflection on the class. Any
            // failure leaves the serial empty, so it is left out of the token.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNum = (String)get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            serialNum = "";
            CPLog.e(TAG, "can't get serial id", e);
        }
        try {
            String str = "";
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader streamReader = new InputStreamReader(
                    process.getInputStream());
            LineNumberReader lineReader = new LineNumberReader(streamReader);

            // Reads at most 99 lines and stops at the first line containing "Serial", keeping the
            // text after the first colon, trimmed; "Serial : 00ab" gives "00ab".
            for (int i = 1; i < 100; i++) {

                str = lineReader.readLine();

                if (str == null) {

                    break;
                }

                if (str.indexOf("Serial") > -1) {

                    cpuId = str.substring(str.indexOf(":") + 1, str.length()).trim();
                    break;
                }

            }
            lineReader.close();
            process.destroy();

        } catch (IOException ex) {
            cpuId = "";
            CPLog.e(TAG, "can't get cpu id", ex);
        }

        // Each present part except the CPU serial is followed by "_": an IMEI "A" and a MAC
        // "aa:bb" with no serials give "A_aabb_". A CPU serial of sixteen zeros counts as absent.
        StringBuilder strToken = new StringBuilder();
        if (!TextUtils.isEmpty(imei)) {
            strToken.append(imei);
            strToken.append("_");
        }

        if (!TextUtils.isEmpty(wlanMac)) {
            strToken.append(wlanMac.replace(":", "")); // 去掉mac中的":"
            strToken.append("_");
        }

        if (!TextUtils.isEmpty(serialNum)) {
            strToken.append(serialNum);
            strToken.append("_");
        }

        if (!TextUtils.isEmpty(cpuId) && !cpuId.equals("0000000000000000")) {
            strToken.append(cpuId);
        }

        CPLog.d(TAG, "getUniqueDeviceId = " + strToken.toString());
        MessageDigest digest;
        try {
            // MD5 gives 16 bytes, which become 32 hex characters. getBytes uses the platform
            // default charset. If MD5 is unavailable, the error is logged and an empty string is
            // returned.
            digest = MessageDigest.getInstance("MD5");
            digest.update(strToken.toString().getBytes());

            for (byte b : digest.digest()) {
                uniqueDeviceId.append(String.format("%02x", b & 0xff)); // MD5后32位
            }
        } catch (NoSuchAlgorithmException e) {
            CPLog.e(TAG, "DeviceId changer error.", e);
        }

        CPLog.i(TAG, "createUniqueDeviceId_END:" + uniqueDeviceId.toString());
        return uniqueDeviceId.toString();
    }
}

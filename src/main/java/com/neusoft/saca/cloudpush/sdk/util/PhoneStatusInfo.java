/*
 * Static helpers that read device details from Build fields, /proc files, TelephonyManager and
 * WifiManager, and return them as strings, mostly falling back to UNKNOWN when a value is empty.
 * The class holds no mutable state. createUniqueDeviceId ties several of them together: it
 * combines the telephony device id, the Wi-Fi MAC from getWifiStatus, a system serial property and
 * the cpuinfo Serial line, then returns an MD5 hex digest of the result. Because it calls
 * getWifiStatus, it can turn Wi-Fi on and block for several seconds.
 */
package com.neusoft.saca.cloudpush.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneStatusInfo {
	
	/**
	 * Returned as "Unknown" by most getters when a value is empty or cannot be read;
	 * createUniqueDeviceId compares against this same literal.
	 */
	public static final String UNKNOWN = "Unknown";
    private static final String UNAVAILABLE = "Unavailable";
    
    private static final int MAX_SERVICES = 100;
    
    /**
     * Number of polls getWifiStatus makes after enabling Wi-Fi; with a 3000 ms sleep before each,
     * that adds up to about 9 seconds of waiting.
     */
    private static final int MAX_RETRY = 3;
    
    private static final String TAG = "PhoneStatusInfo";
	
	/***
	 * 取得Android 系統版本資訊
	 * @return Android 系統版本
	 */
	public static String getAndroidVersion() {
        // TextUtils.isEmpty treats null and "" alike, so both give UNKNOWN.
        return !TextUtils.isEmpty(Build.VERSION.RELEASE)? Build.VERSION.RELEASE : UNKNOWN;
    }
	
	/***
	 * 取得Android 系統更版資訊
	 * @return Android 系統更版資訊
	 */
	public static String getBuildVersion(){
        return !TextUtils.isEmpty(android.os.Build.DISPLAY)? android.os.Build.DISPLAY : UNKNOWN;
    }
	
	/***
	 * 取得Android 系統核心版本
	 * @return Linux 核心版本
	 */
	public static String getFormattedKernelVersion() {
        
        try {
            // Only the first line of /proc/version is read, through a 256-character buffer.
            BufferedReader reader = new BufferedReader( new FileReader( "/proc/version" ), 256 );
            try {
                String procVersionStr = reader.readLine();

                // The line must look like "Linux version <release> (<user@host>...)
                // (<compiler...>) #<build> [PREEMPT] <rest>". Parentheses nested one level inside
                // the compiler part are allowed.
                final String PROC_VERSION_REGEX =
                    "\\w+\\s+" + /* ignore: Linux */
                    "\\w+\\s+" + /* ignore: version */
                    "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                    "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
                    "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc ..) */
                    "([^\\s]+)\\s+" + /* group 3: #26 */
                    "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                    "(.+)"; /* group 4: date */
                
                Pattern p = Pattern.compile(PROC_VERSION_REGEX);
                Matcher m = p.matcher(procVersionStr);

                if (!m.matches()) {
                	CPLog.e(TAG, "Regex did not match on /proc/version: " + 
                			procVersionStr);
                    return UNKNOWN;
                } else if (m.groupCount() < 4) {
                	CPLog.e(TAG, "Regex match on /proc/version only returned " + 
                			m.groupCount() + 
                			" groups");
                    return UNKNOWN;
                } else {
                    
                    // Builds three lines: release, then user@host and build number, then the rest.
                    // For example, "2.6.22-omap1\nuser@host #26\n<rest>".
                    return (new StringBuilder(m.group(1)).append("\n").append(
                        m.group(2)).append(" ").append(m.group(3)).append("\n")
                        .append(m.group(4))).toString();
                }
            } finally {
            	// Sits in finally, so the file is closed even when a branch returns early.
            	reader.close();
            }
        } catch (IOException e) {
        	CPLog.e(TAG, "IO Exception when getting kernel version " +
            		"for Device Info screen",
                     e);

            return UNKNOWN;
        }
    }
	
	/***
	 * 取得網路服務商名稱
	 * @param context	上下文
	 * @return 網路服務商名稱
	 */
	public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager)context
        		.getSystemService(Context.TELEPHONY_SERVICE));
    	String op = telephonyManager.getNetworkOperatorName();
        return !TextUtils.isEmpty(op)? op : UNKNOWN;
    }
	
	/***
	 * 取得手機通訊制式(GSM / CDMA)
	 * @param context	上下文
	 * @return 手機通訊制式
	 */
	public static String getPhoneType(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager)context
        		.getSystemService(Context.TELEPHONY_SERVICE));
        // Phone types other than GSM or CDMA, such as SIP, fall through to UNKNOWN.
        switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return UNKNOWN;
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
        }
        
        return UNKNOWN;
    }
	
	/***
	 * 取得網路類型資訊
	 * @param context	上下文
	 * @return 網路類型
	 */
	public static String getNetworkTypeName(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager)context
        		.getSystemService(Context.TELEPHONY_SERVICE));
        // Types not listed here, such as LTE, reach the upper-case "UNKNOWN" literal below, not
        // the constant's "Unknown".
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "CDMA - 1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "CDMA - EvDo rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "CDMA - EvDo rev. A";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
        }
        
        return "UNKNOWN";
        
    }
	
	/***
	 * 取得手機軟體版本號
	 * @param context	上下文
	 * @return 手機軟體版本號
	 */
	public static String getDeviceSoftwareVersion(Context context) {
        String str = ((TelephonyManager) context
        		.getSystemService(Context.TELEPHONY_SERVICE)).
        			getDeviceSoftwareVersion();
        
        return !TextUtils.isEmpty(str) ? str : UNKNOWN;
    }

	/***
	 * 取得手機網路識別訊息(SubscriberId)
	 * @param context	上下文
	 * @return 手機網路識別訊息
	 */
    public static String getSubscriberId(Context context) {
        String str = ((TelephonyManager) context.getSystemService
        		(Context.TELEPHONY_SERVICE)).getSubscriberId();
        
        return !TextUtils.isEmpty(str) ? str : UNKNOWN;
    }
    
    /***
	 * 取得Wifi MAC 位址，必要時開啟Wifi 並重試
	 * @param context	上下文
	 * @return Wifi MAC 位址
	 */
    public static String getWifiStatus(Context context) {
    	// Returns UNKNOWN at once when CommonUtil.isWifiStatus reports false, without touching
    	// WifiManager.
    	if(!CommonUtil.isWifiStatus(context))
    		return UNKNOWN;
    		
    	WifiManager wifiManager = (WifiManager) context.getSystemService(
    			Context.WIFI_SERVICE);
    	wifiManager.getConnectionInfo();
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	// getConnectionInfo can give null, so the MAC is read only when info exists.
    	String macInfo = (wifiInfo == null ? null : wifiInfo.getMacAddress());
		if(!TextUtils.isEmpty(macInfo)){
			return macInfo;
		}
    	// Reached only when no MAC was read on the first try; Wi-Fi is switched on, then polled.
    	wifiManager.setWifiEnabled(true);
    	// Each pass sleeps 3000 ms first. An interrupt is only logged, so the loop still runs up
    	// to MAX_RETRY times unless a MAC appears.
    	for(int i=0;i<MAX_RETRY;i++){
    		try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				CPLog.e(TAG,"getWifiStatus",e);
			}
            wifiInfo = wifiManager.getConnectionInfo();
            macInfo = (wifiInfo == null ? null : wifiInfo.getMacAddress());
	    	if(!TextUtils.isEmpty(macInfo)){
				break;
			}
    	}
		// macInfo now holds the result of the last poll.
		if(!TextUtils.isEmpty(macInfo)){
			return macInfo;
		}
        return UNKNOWN;
	}

    /***
	 * 取得電話號碼
	 * @param context	上下文
	 * @return 電話號碼
	 */
    public static String getPhoneNumber(Context context){
    	TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(
    			Context.TELEPHONY_SERVICE);
    	// Returned as is, with no UNKNOWN fallback, so callers may get null or an empty string.
    	return phoneMgr.getLine1Number(); 
    }
    
    /***
     * 生成用户手机的唯一标识（MD5 十六进制字符串）。
     * @param context	上下文
     * @return 唯一标识
     */
    public static String createUniqueDeviceId(Context context){
    	CPLog.i(TAG, "createUniqueDeviceId_BEGIN");
		String unicDeviceId = ""; // Device ID
		String serialId = ""; // Serial Number
		String hardwareId = ""; // Hardware ID
		StringBuffer temp = new StringBuffer();

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Any failure here is swallowed, leaving "" so the device id part is skipped below.
		try {
			unicDeviceId = tm.getDeviceId();
		} catch (Exception e) {
		}
		hardwareId = PhoneStatusInfo.getWifiStatus(context);
		// Replaces UNKNOWN with a fixed text, so a missing MAC still adds the same part each time.
		if(hardwareId != null && "Unknown".equals(hardwareId)){
			hardwareId = "unkown-mac";
		}
		try {
			// SystemProperties is reached through reflection. Any failure is logged and leaves
			// serialId as "".
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serialId = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			CPLog.e(TAG, "can't get serial id", e);
		}
		String cpu = "";
		try{  
		    // Reads cpuinfo through a child process; only IOException is caught, and the streams
		    // are closed only on the normal path.
		    Process pp=Runtime.getRuntime().exec("cat /proc/cpuinfo");  
		    InputStreamReader ir=new InputStreamReader(pp.getInputStream());  
		    LineNumberReader input=new LineNumberReader(ir);  
		    int num=0;
		    // scan at most 99 lines of cpuinfo for the "Serial" entry
		    do{  
		        String str=input.readLine(); 
		        if(str==null){  
		            break;  
		        }  
		        num++;
		        // Takes the first line that contains "Serial" and keeps the trimmed text after the
		        // first colon: "Serial : 00ab12" gives "00ab12". With no colon, indexOf gives -1,
		        // so the whole line is kept.
		        if(str.indexOf("Serial")>-1){  
		        	cpu=str.substring(str.indexOf(":")+1, str.length()).trim();
		        	break;
		        }
		        if(num>=99){
		        	break;
		        }
		    }while(true);  
		    input.close();
		    pp.destroy();
		}catch(IOException ex){  
			cpu="";
			CPLog.e(TAG, "can't get cpu id", ex);
		}
		// Each part that is present is followed by "_". For example, device id "3569", MAC
		// "aa:bb:cc:dd:ee:ff", serial "X1" and no cpu give "3569_aabbccddeeff_X1_".
		StringBuilder sbDeviceId = new StringBuilder();
		if (!TextUtils.isEmpty(unicDeviceId)) {
			sbDeviceId.append(unicDeviceId);
			sbDeviceId.append("_");
		}
		if (!TextUtils.isEmpty(hardwareId)) {
			sbDeviceId.append(hardwareId.replace(":", ""));
			sbDeviceId.append("_");
		}
		if (!TextUtils.isEmpty(serialId)) {
			sbDeviceId.append(serialId);
			sbDeviceId.append("_");
		}
		// A cpu value of sixteen zeros is left out of the key.
		if (!TextUtils.isEmpty(cpu) && !cpu.equals("0000000000000000")) {
			sbDeviceId.append(cpu);
		}
		CPLog.d(TAG, "getUniqueDeviceId = " + sbDeviceId.toString());
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest depends on it for
			// non-ASCII parts.
			md5.update(sbDeviceId.toString().getBytes());
			byte[] results = md5.digest();
			for (byte r : results) {
				// Masking with 0xff keeps negative bytes from sign-extending. The 16-byte MD5
				// digest becomes 32 lowercase hex characters.
				temp.append(String.format("%02x", r & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, temp stays empty and an empty string is returned.
			CPLog.e(TAG, "DeviceId changer error.", e);
		}
		CPLog.i(TAG, "createUniqueDeviceId_END:" + temp.toString());
		return temp.toString();
	}
}

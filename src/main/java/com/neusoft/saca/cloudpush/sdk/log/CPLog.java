/*
 * Thin static wrappers that pass a tag, a message and an optional throwable straight to
 * android.util.Log at debug, verbose, info or error level; init only writes one debug line under
 * the tag CPLog.
 */
package com.neusoft.saca.cloudpush.sdk.log;

import android.util.Log;

/**
 * Log日志处理类
 */
public class CPLog {
	
    // debug开关
    public static boolean debug = true;
    
    /**
     * 初始化方法
     */
    public static void init() {
        Log.d("CPLog", "Log init starts.");
    }
    
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
    
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
    
    /**
     * Info messages logged without a tag go under the fixed tag cloudpushsdk.
     */
    public static void i(String msg) {
        Log.i("cloudpushsdk", msg);
    }
    
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
    
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

}

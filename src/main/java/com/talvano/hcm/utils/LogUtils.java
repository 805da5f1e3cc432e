/*
 * Writes debug log lines, under the tag HCM unless a tag is given. String.valueOf turns a null
 * message into the text "null".
 */
package com.talvano.hcm.utils;

import android.util.Log;

/**
 * Debug logging under the app's tag.
 */
public class LogUtils {

    private static final String TAG = "HCM";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

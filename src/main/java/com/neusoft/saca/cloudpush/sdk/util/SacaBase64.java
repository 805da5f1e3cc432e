package com.neusoft.saca.cloudpush.sdk.util;

import android.util.Base64;

/**
 * Base64 with the flags of android.util.Base64 (0 = DEFAULT), which does the work.
 */
public class SacaBase64 {

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}

package com.neusoft.saca.cloudpush.sdk.util;

import android.util.Base64;

/**
 * 编码工具
 */
public class EncryptCoder {

    /**
     * Bytes to Base64 text (Base64.DEFAULT: wrapped lines).
     */
    public static String encryptBASE64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}

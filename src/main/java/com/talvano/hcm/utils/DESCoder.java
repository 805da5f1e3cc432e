/*
 * Encrypts and decrypts text with DES under a per-instance key string, carrying ciphertext as
 * Android Base64. The string methods convert through UTF-8 and call the byte methods, which
 * rebuild the key and cipher on each call. getInstance keeps one shared instance built from the
 * first key it is given; later keys are ignored.
 */
package com.talvano.hcm.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESCoder {
    private String sKey = "hcm";
    private static DESCoder instance;
    private static String encoding = "UTF-8";

    public DESCoder(String sKey) {
        this.sKey = sKey;
    }

    /**
     * Null or empty input is returned as is, and on any failure the plaintext is returned
     * unchanged. Base64.DEFAULT inserts line breaks, which the DEFAULT decoder in ebotongDecrypto
     * accepts.
     */
    public String ebotongEncrypto(String str) {
        if (str != null && str.length() > 0) {
            try {
                byte[] encodeByte = symmetricEncrypto(str.getBytes(encoding));
                str = new String(Base64.encode(encodeByte, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Null or empty input, and any input that fails to decode or decrypt, is returned unchanged
     * instead of throwing.
     */
    public String ebotongDecrypto(String str) {
        if (str != null && str.length() > 0) {
            try {
                byte[] encodeByte = symmetricDecrypto(Base64.decode(str, Base64.DEFAULT));
                str = new String(encodeByte, encoding);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public byte[] symmetricDecrypto(byte[] byteSource) throws Exception {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException if there
            // are fewer; the bytes come from the platform default charset.
            byte[] keyBytes = sKey.getBytes();
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // 正式执行解密操作
            return cipher.doFinal(byteSource);
        } catch (Exception e) {
            throw e;
        }
    }

    public byte[] symmetricEncrypto(byte[] byteSource) throws Exception {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] keyBytes = sKey.getBytes();
            SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // 正式执行加密操作
            return cipher.doFinal(byteSource);
        } catch (Exception e) {
            throw e;
        }
    }

    public static DESCoder getInstance(String key) {
        if (instance == null) {
            instance = new DESCoder(key);
        }
        return instance;
    }


}

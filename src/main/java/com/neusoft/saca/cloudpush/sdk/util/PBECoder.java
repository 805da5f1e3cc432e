package com.neusoft.saca.cloudpush.sdk.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * PBE (password based encryption) of pushed messages: PBEWithMD5AndDES, 100 iterations, with the
 * per-appKey password and salt the server hands out (the salt must be 8 bytes).
 */
public class PBECoder {

    public static final String ALGORITHM = "PBEWithMD5AndDES";

    public static final int ITERATION_COUNT = 100;

    /**
     * Base64 text (line breaks allowed) to bytes.
     */
    public static byte[] decryptBASE64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * @param data     the cipher text
     * @param password the PBE password
     * @param salt     the 8 byte salt
     * @return the plain bytes
     * @throws Exception when the key, salt or data don't fit
     */
    public static byte[] decrypt(byte[] data, String password, byte[] salt) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        Key key = keyFactory.generateSecret(new PBEKeySpec(password.toCharArray()));
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, ITERATION_COUNT));
        return cipher.doFinal(data);
    }
}

package com.talvano.hcm.utils;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) for text payloads such as QR contents.
 * Line breaks and spaces in the input are ignored.
 */
public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}

package com.neusoft.saca.cloudpush.sdk.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * @param str the string to test
     * @return true for null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

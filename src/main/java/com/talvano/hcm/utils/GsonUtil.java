package com.talvano.hcm.utils;

import com.google.gson.Gson;

/**
 * Shared Gson for the JSON the pages send.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }
}

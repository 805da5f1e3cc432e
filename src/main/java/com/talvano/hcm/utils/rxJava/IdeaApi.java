package com.talvano.hcm.utils.rxJava;

public class IdeaApi {
    public static <T> T getApiService(Class<T> tClass, String ip) {

        return RetrofitManager.getRetrofitBuilder(ip).build().create(tClass);
    }
}

/*
 * Builds a new Retrofit instance for baseUrl on each call and creates the tClass service from it.
 */
package com.talvano.hcm.utils.rxJava;

public class IdeaApi {
    public static <T> T getApiService(Class<T> tClass, String baseUrl) {

        return RetrofitManager.getRetrofitBuilder(baseUrl).build().create(tClass);
    }
}

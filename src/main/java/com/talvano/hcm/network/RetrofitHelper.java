/*
 * Holds one IdeaApiService per server, each built by IdeaApi from the same interface with a
 * different base URL when the class is first loaded. The getters only return these shared
 * instances, so every caller reuses the same service objects.
 */
package com.talvano.hcm.network;

import com.talvano.hcm.utils.rxJava.IdeaApi;

public class RetrofitHelper {


    /**
     * Retrofit requires base URLs to end in "/", so every base here keeps its trailing slash.
     */
    private static IdeaApiService windosApiService=IdeaApi.getApiService(IdeaApiService.class
            , "https://portal.example/api/server/");

    /**
     * Plain HTTP, same host, port and path as NeuStringPostRequest's HTTPUTL, PORT and PATH.
     */
    private static IdeaApiService mAuthApiService=IdeaApi.getApiService(IdeaApiService.class
            , "http://203.0.113.20:8083/mobile/");

    private static IdeaApiService mIdeaApiService=IdeaApi.getApiService(IdeaApiService.class
            , "https://portal.example/sso/");

    private static IdeaApiService mTrainApiService=IdeaApi.getApiService(IdeaApiService.class
            , "https://portal.example/api/train/");

    private static IdeaApiService mTestApiService;

    private static IdeaApiService signApiService=IdeaApi.getApiService(IdeaApiService.class
            , "https://sign.example/");

    /**
     * Use this instance for the .do endpoints, which resolve against its base.
     */
    public static IdeaApiService authApiService(){
        return mAuthApiService;
    }

    public static IdeaApiService getSignApiService() {
        return signApiService;
    }

    public static IdeaApiService getApiService(){
        return mIdeaApiService;
    }

    public static IdeaApiService getTrainApiService(){
        return mTrainApiService;
    }

    public static IdeaApiService getWindosApiService(){
        return windosApiService;
    }


}

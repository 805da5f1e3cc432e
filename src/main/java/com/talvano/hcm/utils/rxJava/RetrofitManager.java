package com.talvano.hcm.utils.rxJava;

import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.utils.rxJava.converter.DPXGsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the Retrofit of one API base: JSON through DPXGsonConverterFactory, io.reactivex
 * Observables, Constants.DEFAULT_TIMEOUT (ms) for connect/read/write, and the session's SSO token
 * as header x-access-token on every request that does not already carry one.
 * The system property hcm.server (e.g. http://127.0.0.1:8083), when set, replaces scheme, host
 * and port of the base URL; its path stays.
 */
public class RetrofitManager {

    public static final String SERVER_PROPERTY = "hcm.server";
    private static final String TOKEN_HEADER = "x-access-token";

    public static Retrofit.Builder getRetrofitBuilder(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(Constants.DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String token = HYManager.getInstance().getSsoToken();
                        if (request.header(TOKEN_HEADER) == null && token != null && !token.isEmpty()) {
                            request = request.newBuilder().header(TOKEN_HEADER, token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .client(client)
                .addConverterFactory(DPXGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    /** The URL with scheme, host and port taken from hcm.server when that property is set. */
    public static String serverUrl(String baseUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return baseUrl;
        }
        HttpUrl serverUrl = HttpUrl.get(server.trim());
        return HttpUrl.get(baseUrl).newBuilder()
                .scheme(serverUrl.scheme())
                .host(serverUrl.host())
                .port(serverUrl.port())
                .build()
                .toString();
    }
}

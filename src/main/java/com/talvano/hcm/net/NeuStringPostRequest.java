/*
 * Sends form-encoded string requests through the application's shared Volley RequestQueue and
 * keeps the current user's session values in static fields that any caller can read or overwrite.
 * getInstance must run before any send, and its context must be an Activity whose application is
 * an HCMMainApplication, or the constructor's casts throw ClassCastException.
 * postJsonRequestMessage builds a StringRequest with fixed headers and a single-attempt retry
 * policy, optionally clears the cache, then queues the request and starts the queue.
 * postListJsonRequestMessage only adds paging values to the URL and delegates to it.
 */
package com.talvano.hcm.net;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.talvano.hcm.HCMMainApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NeuStringPostRequest {

    private static NeuStringPostRequest huibaoPostRequest;
    /**
     * Static, so every caller shares the queue taken from the application when the one instance is
     * created.
     */
    private static RequestQueue requestQueue;

    public static String DXN = "dXNlck5hbWU=";
    public static String UGF = "UGFzc3dvcmQ=";
    public static String HTTPUTL = "203.0.113.20";//登录地址
    public static String PORT = "8083";//端口号
    public static String PATH = "mobile";//路径

    public static final String LOGIN = "/newMobile.do?method=login";//登录

    public static final String APPS = "/mobile/apps.json";//应用列表

    private static String accessToken;
    private static String userName;
    private static String idCard;
    private static String userAccount;


    public static String getIdCard() {
        return idCard;
    }

    public static void setIdCard(String idCard) {
        NeuStringPostRequest.idCard = idCard;
    }

    public static void setAccessToken(String strAccessToken) {
        accessToken = strAccessToken;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserAccount() {
        return userAccount;
    }

    public static void setUserAccount(String userAccount) {
        NeuStringPostRequest.userAccount = userAccount;
    }

    /**
     * The instance is created lazily once, so only the first call's context picks the queue; later
     * contexts are ignored.
     */
    public static NeuStringPostRequest getInstance(Context context) {
        if (huibaoPostRequest == null) {
            huibaoPostRequest = new NeuStringPostRequest(context);
        }
        return huibaoPostRequest;
    }

    private NeuStringPostRequest(Context context) {
        // 获取RequestQueue实例
        HCMMainApplication application = (HCMMainApplication) ((Activity) context).getApplication();
        requestQueue = application.getRequestQueue();
    }

    /**
     * 发送请求
     *
     * @param method        请求方式
     * @param url           请求地址
     * @param reqParams     请求参数
     * @param listener      成功回调
     * @param errorListener 异常回调
     * @param isLogin       是否登录接口(当前未使用)
     * @param isClearCache  是否清空缓存
     */
    public void postJsonRequestMessage(int method, String url, final Map<String, String> reqParams, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener, final boolean isLogin, boolean isClearCache) {

        // The anonymous subclass supplies the request's body parameters, headers and retry policy.
        StringRequest stringRequest = new StringRequest(method, url, listener, errorListener) {
            // 编写请求参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map into the body only for POST, PUT and PATCH; with a
                // null map it sends no body.
                return reqParams;
            }

            // 编写请求头
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // getParamsEncoding returns Volley's default of UTF-8 unless overridden, so the
                // header matches the body encoding.
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=" + getParamsEncoding());
                return headers;
            }

            // Volley reads the retry policy through this override, so the per-request policy set
            // here takes effect.
            @Override
            public RetryPolicy getRetryPolicy() {
                // 设置请求超时时间为20秒，失败后不重试
                return new DefaultRetryPolicy(20000, 0, 0.0F);
            }
        };
        // 是否清除缓存
        if (isClearCache) {
            // 清除缓存
            requestQueue.getCache().clear();
            stringRequest.setShouldCache(true);
        }
        // 将请求加入消息队列
        requestQueue.add(stringRequest);
        // Volley's start stops any running dispatchers and launches new ones, so each send
        // restarts the queue's threads.
        requestQueue.start();
    }

    /**
     * 带分页请求
     *
     * @throws JSONException
     */
    public void postListJsonRequestMessage(int method, String url, final Map<String, String> reqBody,
                                           Response.Listener<String> listener, Response.ErrorListener errorListener, int size, int page) throws JSONException {
        // No separator is added, so the caller's URL must already end in "?" or "&"; e.g.
        // "list.do?" with size 10 and page 2 gives "list.do?pageSize=10&pageNumber=2".
        url = url + "pageSize=" + size + "&pageNumber=" + page;
        // Passing false for isClearCache means paged requests never clear the Volley cache.
        postJsonRequestMessage(method, url, reqBody, listener, errorListener, false, false);
    }
}

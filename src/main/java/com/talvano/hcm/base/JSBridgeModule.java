/*
 * Bridge that JavaScript calls through postMessage, inside either an Android WebView or a Tencent
 * X5 WebView. postMessage uses reflection to find a public method named by the page, on this class
 * or a subclass. When the page passes a callback name, the method's Call result goes back to the
 * page as a call to JSInterface.callBack, run on the UI thread. Each constructor sets one of the
 * two view fields, and evaluateJavascript uses webView when it is non-null and otherwise
 * x5WebView.
 */
package com.talvano.hcm.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JSBridgeModule {

    /**
     * Needed both for runOnUiThread and for goBack, which finishes this activity.
     */
    public Activity activity;
    public WebView webView;
    public com.tencent.smtt.sdk.WebView x5WebView;

    public JSBridgeModule(Activity activity, WebView webView) {
        this.webView = webView;
        this.activity = activity;
    }

    public JSBridgeModule(Activity activity, com.tencent.smtt.sdk.WebView webView) {
        this.x5WebView = webView;
        this.activity = activity;
    }

    //核心方法
    @JavascriptInterface
    public void postMessage(String operateName, String param, final String callBackName) {
        // A null callBackName runs a public method(String). Otherwise it runs method(String,
        // Call), whose result is sent to JSInterface.callBack.
        if (callBackName == null) {
            executeMethod(operateName, param);
        } else {
            // Each result becomes a quoted string, e.g. callBackName "cb7" with result ("ok", 1)
            // runs JSInterface.callBack('cb7','ok','1').
            executeMethodCall(operateName, param, new Call() {
                @Override
                public void CallBack(Object... result) {
                    System.out.print(result);
                    evaluateJavascript("JSInterface.callBack(" + jsString(callBackName) + "," + sumUp(result) + ")");
                }
            });
        }
    }

    public boolean isMainThread(){
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public void evaluateJavascript(final String funName) {
        // JavascriptInterface calls arrive on a WebView background thread, but WebView methods
        // must run on the UI thread, so the script is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists only from KitKat (API 19), so older devices run the
                // script through a javascript: URL and get no return value.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    try {
                        if (webView == null) {
                            x5WebView.loadUrl("javascript:" + funName);
                        } else {
                            webView.loadUrl("javascript:" + funName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("webError" + e.getLocalizedMessage());
                    }
                } else {
                    if (webView == null) {
                        // The script's return value is only printed and never passed on.
                        x5WebView.evaluateJavascript(funName, new com.tencent.smtt.sdk.ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                System.out.print("evaluateJavascript -> success");
                            }
                        });
                    } else {
                        webView.evaluateJavascript(funName, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                System.out.print("evaluateJavascript -> success");
                            }
                        });
                    }
                }
            }
        });
    }

    //拼接字符串
    private static String sumUp(Object... args) {
        // Joins the quoted arguments with commas; no arguments give an empty string, and each
        // element must be non-null because toString is called on it.
        StringBuilder tmp = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                tmp.append(",");
            }
            tmp.append(jsString(args[i].toString()));
        }
        return tmp.toString();
    }

    //生成JS单引号字符串字面量
    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\'':
                    sb.append("\\'");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append("'").toString();
    }

    //返回
    public void goBack(String msg, Call call) {
        // msg and call are not used, so the page gets no callback after the activity finishes.
        if (activity != null) {
            activity.finish();
        }
    }

    //无返回的method
    private void executeMethod(String methodName, Object... args) {
        Method method = null;
        try {
            // The bridge's public methods are found, inherited ones included. An unknown name is
            // logged and dropped.
            method = this.getClass().getMethod(methodName, String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method == null) {
            return;
        }
        try {
            // args holds only param here; the return value is dropped, and a method that returns a
            // non-String object makes the cast throw ClassCastException.
            String res = (String) method.invoke(this, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    //有返回的method
    private void executeMethodCall(String methodName, Object... args) {
        Method method = null;
        try {
            // Matches only a public method taking (String, Call); args is then [param, call] in
            // that order.
            method = this.getClass().getMethod(methodName, String.class, Call.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method == null) {
            return;
        }
        try {
            String res = (String) method.invoke(this, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    //默认校验
    public Boolean checkArg(String arg) {
        // Accepts every argument; subclasses can override it with real checks.
        return true;
    }

    /**
     * code 1 means success and 0 means failure; fail leaves data null and success leaves message
     * empty.
     */
    public static class Result {
        public int code = 0;

        public String message = "";

        public Object data;

        public static Result fail(String message) {
            Result result = new Result();
            result.code = 0;
            result.message = message;

            return result;
        }

        public static Result success(Object data) {
            Result result = new Result();
            result.code = 1;
            result.data = data;

            return result;
        }

        @Override
        public String toString() {
            // fastjson writes the public fields and by default leaves out null ones, so fail("x")
            // gives {"code":0,"message":"x"}.
            return JSON.toJSONString(this);
        }
    }

    /**
     * Results may be of any type, since the bridge turns each one into a string with toString.
     */
    public interface Call {
        public void CallBack(Object... result);
    }

    /**
     * Empty here; a subclass can override these hooks.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}

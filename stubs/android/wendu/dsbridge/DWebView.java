// Small stand-in for DSBridge (wendu.dsbridge), written from this app's calls; not the library's code.
package wendu.dsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page can call the public {@link JavascriptInterface} methods of the objects
 * registered with {@link #addJavascriptObject(Object, String)}.
 * <p>
 * The page calls {@code _dsbridge.call("ns.method", argsJson)} (no "ns." for the namespace null).
 * argsJson is a JSON object: its "data" field is the argument, and "_dscbstub" names a global
 * function of the page that gets the results of an asynchronous method. A method
 * {@code m(Object)} is synchronous: its return value comes back as {@code {"code":0,"data":...}}.
 * A method {@code m(Object, CompletionHandler)} is asynchronous: the call returns {"code":0} at
 * once and each value given to the handler is passed to the callback function. An unknown method
 * gives {"code":-1}.
 */
public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    /** Name of the JavaScript object the page calls through. */
    public static final String BRIDGE_NAME = "_dsbridge";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new BridgeEntry(), BRIDGE_NAME);
    }

    /** Registers an object whose annotated methods the page may call; namespace null means "". */
    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) {
            return;
        }
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /** The object the page calls; it finds and runs the named method of a registered object. */
    public class BridgeEntry {

        @JavascriptInterface
        public String call(String methodName, String argsJson) {
            String namespace = "";
            String name = methodName == null ? "" : methodName;
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                namespace = name.substring(0, dot);
                name = name.substring(dot + 1);
            }
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            Object arg = null;
            String callback = null;
            try {
                if (argsJson != null && !argsJson.isEmpty()) {
                    JSONObject args = new JSONObject(argsJson);
                    Object data = args.opt("data");
                    arg = data == JSONObject.NULL ? null : data;
                    callback = args.optString("_dscbstub", null);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Bad arguments for " + methodName + ": " + argsJson, e);
                return result(-1, "bad arguments");
            }
            if (target == null) {
                return result(-1, null);
            }
            Method async = findMethod(target, name, Object.class, CompletionHandler.class);
            Method sync = async != null ? null : findMethod(target, name, Object.class);
            try {
                if (async != null) {
                    async.invoke(target, arg, new PageCompletionHandler(callback));
                    return result(0, null);
                }
                if (sync != null) {
                    return result(0, sync.invoke(target, arg));
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                Log.e(TAG, "Call of " + methodName + " failed", cause);
                return result(-1, String.valueOf(cause));
            }
            Log.w(TAG, "No JavascriptInterface method " + methodName + " found");
            return result(-1, null);
        }
    }

    private static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            Method method = target.getClass().getMethod(name, parameterTypes);
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                return null;
            }
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String result(int code, Object data) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            if (data != null) {
                result.put("data", JSONObject.wrap(data));
            }
            return result.toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    /** Passes the values of an asynchronous method to the page's callback function. */
    private class PageCompletionHandler implements CompletionHandler<Object> {
        private final String callback;

        PageCompletionHandler(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        private void send(Object value, boolean last) {
            if (callback == null || callback.isEmpty()) {
                return;
            }
            String function = "window[" + JSONObject.quote(callback) + "]";
            final String script = "(function(r){var f=" + function + ";if(f){f(r.data);"
                    + (last ? "delete " + function + ";" : "") + "}})(" + result(0, value) + ");";
            if (Looper.myLooper() == Looper.getMainLooper()) {
                evaluateJavascript(script, null);
            } else {
                post(() -> evaluateJavascript(script, null));
            }
        }
    }
}
